/*
 * Decides whether the device appears rooted by running a series of independent probes and
 * reporting a threat as soon as any one succeeds. Most probes look for fixed file paths or
 * installed package names held in lists built by the constructor. Others read build tags, the
 * process mount table, the SELinux mode, system properties, mount output and the PATH variable.
 * Probes that start a shell command read its output, close the reader and destroy the process
 * whether or not reading succeeded. Probes that catch exceptions treat a failure as no evidence of
 * root.
 */
package detectors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension({"SMAP\nRootDetector.kt\nKotlin\n*S Kotlin\n*F\n+ 1 RootDetector.kt\ncom/juandpt/flutter_rasp/detectors/RootDetector\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 3 _Maps.kt\nkotlin/collections/MapsKt___MapsKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 5 _Sequences.kt\nkotlin/sequences/SequencesKt___SequencesKt\n*L\n1#1,201:1\n1761#2,3:202\n1761#2,3:205\n1761#2,3:208\n1761#2,3:211\n1761#2,3:214\n1761#2,3:223\n188#3,2:217\n190#3:220\n1#4:219\n1255#5,2:221\n*S KotlinDebug\n*F\n+ 1 RootDetector.kt\ncom/juandpt/flutter_rasp/detectors/RootDetector\n*L\n112#1:202,3\n115#1:205,3\n118#1:208,3\n121#1:211,3\n125#1:214,3\n184#1:223,3\n139#1:217,2\n139#1:220\n170#1:221,2\n*E\n"})
public final class RootDetector implements ThreatDetector {

    @NotNull
    public final List<String> rootManagerPaths;

    @NotNull
    public final List<String> rootPackageNames;

    @NotNull
    public final List<String> suPaths;

    @NotNull
    public final Map<String, String> systemPropertyChecks;

    @NotNull
    public final List<String> zygiskModulePaths;

    @NotNull
    public final String name = "root";

    // Fixed locations of superuser app packages in the system image, scanned by
    // checkSuperuserApks.
    @NotNull
    public final List<String> superuserApkPaths = CollectionsKt.listOf("/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/KingRoot.apk", "/system/app/Magisk.apk");

    // Builds the path, package and property lists once, and they stay fixed for the detector's
    // life. Each probe scans its list in order and stops at the first hit.
    public RootDetector() {
        this.suPaths = CollectionsKt.listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/bin/failsafe/su", "/system/sd/xbin/su", "/system/usr/we-need-root/su", "/cache/su", "/data/su", "/dev/su", "/sbin/magisk", "/data/adb/magisk/busybox", "/data/adb/ksu/bin/su", "/data/adb/ksu/bin/busybox", "/data/adb/ksu/bin/ksud", "/data/adb/ksud", "/data/adb/ap/bin/su", "/data/adb/ap/bin/busybox");
        this.rootManagerPaths = CollectionsKt.listOf("/data/adb/magisk", "/data/adb/ksu", "/data/adb/ksu/modules.img", "/data/adb/ap", "/data/adb/ap/modules", "/data/adb/ap/package.config", "/data/adb/modules", "/data/adb/lsp");
        this.zygiskModulePaths = CollectionsKt.listOf("/data/adb/modules/shamiko", "/data/adb/modules/zygisk_assistant", "/data/adb/modules/susfs4ksu", "/data/adb/modules/nohello", "/data/adb/modules/zygisksu", "/data/adb/modules/rezygisk", "/data/adb/modules/zygisknext", "/data/adb/modules/zygisk-frida", "/data/adb/ksu/modules/susfs4ksu");
        this.rootPackageNames = CollectionsKt.listOf("com.topjohnwu.magisk", "io.github.vvb2060.magisk", "io.github.vvb2060.magisk.lite", "io.github.huskydg.magisk", "com.topjohnwu.magisk.alpha", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.noshufou.android.su", "me.weishu.kernelsu", "me.weishu.kernelsu.next", "io.github.sukisu.ultra", "me.bmax.apatch", "me.bmax.apatch.ui", "com.kingroot.kinguser", "com.kingo.root", "com.oasisfeng.island", "com.tsng.hidemyapplist", "moe.shizuku.privileged.api", "com.dimonvideo.luckypatcher", "com.chelpus.luckypatcher", "com.chelpus.lackypatch", "com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "com.amphoras.hidemyroot", "com.amphoras.hidemyrootadfree", "com.formyhm.hideroot", "com.formyhm.hiderootPremium", "com.zachspong.temprootremovejb");
        // Two properties are checked: a value of "1" for ro.debuggable or "0" for ro.secure is
        // treated as a sign of root.
        this.systemPropertyChecks = MapsKt.mapOf(TuplesKt.to("ro.debuggable", "1"), TuplesKt.to("ro.secure", "0"));
    }

    public final boolean checkBuildTags() {
        String tags = Build.TAGS;
        if (tags != null) {
            // This is a case-sensitive substring test, so a tag string such as
            // "release-keys,test-keys" matches, while a null tag string counts as clean.
            return StringsKt.contains(tags, "test-keys", false);
        }
        return false;
    }

    public final boolean checkProcMountInfo() {
        try {
            File mountInfoFile = new File("/proc/self/mountinfo");
            // Reads the whole mount table of the calling process and lowercases it so the markers
            // below match regardless of case.
            String mountInfo = FilesKt.readText(mountInfoFile, Charsets.UTF_8).toLowerCase(Locale.ROOT);
            // A "magisk" or "ksu" marker anywhere is enough on its own. Otherwise root is reported
            // only when an overlay mount and a /data/adb path both appear, so an ordinary overlay
            // mount alone returns false.
            if (!StringsKt.contains(mountInfo, "magisk", false) && !StringsKt.contains(mountInfo, "ksu", false)) {
                if (!StringsKt.contains(mountInfo, "overlay", false)) {
                    return false;
                }
                return StringsKt.contains(mountInfo, "/data/adb", false);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkRootManagerPaths() {
        if (this.rootManagerPaths.isEmpty()) {
            return false;
        }
        // The first existing directory returns true at once, and the remaining paths are not
        // checked.
        for (String path : this.rootManagerPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkRootPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (!this.rootPackageNames.isEmpty()) {
            Iterator<String> it = this.rootPackageNames.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return false;
                }
                String packageName = it.next();
                try {
                    // getPackageInfo throws for a package that is not visible as installed, and
                    // the catch moves on to the next name. The first lookup that returns breaks
                    // out of the loop and yields true.
                    packageManager.getPackageInfo(packageName, 0);
                    break;
                } catch (Exception e) {
                }
            }
            return true;
        }
        return false;
    }

    public final boolean checkSelinuxPermissive() {
        Process process = null;
        try {
            // Runs getenforce and reads only its first line. Trimmed and lowercased, "permissive"
            // or "disabled" means root, while "Enforcing" or no output gives false.
            process = Runtime.getRuntime().exec("getenforce");
            String result = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192);
            try {
                String line = reader.readLine();
                if (line != null) {
                    result = StringsKt.trim(line).toString().toLowerCase(Locale.ROOT);
                }
            } catch (Throwable th) {
                // Works like a use block: the reader is closed with the pending throwable so that
                // any close failure is attached to it, and the original error is rethrown to the
                // outer catch.
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(reader, th);
                }
            }
            CloseableKt.closeFinally(reader, null);
            return Intrinsics.areEqual(result, "permissive") || Intrinsics.areEqual(result, "disabled");
        } catch (Exception e) {
            return false;
        } finally {
            // Destroying the process in finally ends the child even when reading failed or the
            // output was never fully consumed.
            if (process != null) {
                process.destroy();
            }
        }
    }

    public final boolean checkSuInPath() {
        try {
            // A missing PATH variable leaves nothing to search, so the probe returns false.
            String path = System.getenv("PATH");
            if (path == null) {
                return false;
            }
            // Splits on every colon with no limit. For PATH "/sbin:/system/bin" the probe checks
            // /sbin/su and then /system/bin/su, and an empty entry becomes the path /su.
            List<String> dirs = StringsKt.split(path, new String[]{":"}, false, 0);
            if (dirs.isEmpty()) {
                return false;
            }
            Iterator<String> it = dirs.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return false;
                }
                String dir = it.next();
                if (new File(dir + "/su").exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    // An empty list gives false; otherwise the first path that exists ends the scan with true.
    public final boolean checkSuPaths() {
        if (!this.suPaths.isEmpty()) {
            Iterator<String> it = this.suPaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (new File(path).exists()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean checkSuperuserApks() {
        if (!this.superuserApkPaths.isEmpty()) {
            Iterator<String> it = this.superuserApkPaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (new File(path).exists()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean checkSystemMountedRw() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192);
            boolean mountedRw = false;
            try {
                // Scans the mount output line by line and stops at the first line that contains
                // both "/system" and "rw" as case-sensitive substrings. If no line matches, the
                // result stays false.
                Iterator<String> lines = TextStreamsKt.lineSequence(reader).iterator();
                while (lines.hasNext()) {
                    String line = lines.next();
                    if (StringsKt.contains(line, "/system", false) && StringsKt.contains(line, "rw", false)) {
                        mountedRw = true;
                        break;
                    }
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(reader, th);
                }
            }
            CloseableKt.closeFinally(reader, null);
            return mountedRw;
        } catch (Exception e) {
            // If mount cannot be started or its output cannot be read, the probe reports false
            // rather than root.
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public final boolean checkSystemProperties() {
        Map<String, String> propertyChecks = this.systemPropertyChecks;
        if (propertyChecks.isEmpty()) {
            return false;
        }
        // Each property gets its own getprop process, which is closed and destroyed before the
        // next one starts. The first property whose trimmed value equals its expected value
        // returns true, for example ro.secure reading "0".
        for (Map.Entry<String, String> entry : propertyChecks.entrySet()) {
            String key = entry.getKey();
            String expectedValue = entry.getValue();
            Process process = null;
            boolean matches;
            try {
                process = Runtime.getRuntime().exec(new String[]{"getprop", key});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192);
                String value;
                try {
                    value = reader.readLine();
                    value = value != null ? StringsKt.trim(value).toString() : null;
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(reader, th);
                    }
                }
                CloseableKt.closeFinally(reader, null);
                matches = Intrinsics.areEqual(value, expectedValue);
            } catch (Exception e) {
                // A failed exec or read counts as no match for this property only, and the loop
                // goes on to the next entry.
                matches = false;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isThreatDetected(@NotNull Context context) {
        // A null context fails here with an exception before any probe runs.
        Intrinsics.checkNotNullParameter(context, "context");
        // The probes run in this order and the first true skips the rest. The probes that spawn
        // shell commands therefore run only when every earlier file, package, tag and property
        // check found nothing.
        return checkSuPaths() || checkSuperuserApks() || checkRootManagerPaths() || checkZygiskModules() || checkRootPackages(context) || checkBuildTags() || checkSystemProperties() || checkSelinuxPermissive() || checkSystemMountedRw() || checkSuInPath() || checkProcMountInfo();
    }

    // This is the same existence scan as the other path lists, applied to specific module
    // directories.
    public final boolean checkZygiskModules() {
        if (!this.zygiskModulePaths.isEmpty()) {
            Iterator<String> it = this.zygiskModulePaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (new File(path).exists()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
