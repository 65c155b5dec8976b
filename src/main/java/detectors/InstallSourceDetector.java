/*
 * Decides whether the app was installed by one of a set of allowed installer packages, and reports
 * a threat when it was not. The allowed set is the caller-supplied override list when one is set,
 * and otherwise a fixed default list of four store package names. On Android 11 and later the
 * installer comes from the install-source record, and earlier versions use the older installer
 * lookup. Any failure along the way counts as untrusted.
 */
package detectors;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.os.Build;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstallSourceDetector implements ThreatDetector {
    @Nullable
    public volatile List<String> overrideInstallers;
    @NotNull
    public final String name = "trustedInstall";

    @NotNull
    public final List<String> defaultInstallers = CollectionsKt.listOf("com.android.vending", "com.amazon.venezia", "com.huawei.appmarket", "com.sec.android.app.samsungapps");

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isThreatDetected(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return !isFromTrustedInstaller(context);
    }

    @Nullable
    public final List<String> getOverrideInstallers() {
        return this.overrideInstallers;
    }

    public final boolean isFromTrustedInstaller(Context context) {
        try {
            // Reading the volatile field once stops a concurrent setOverrideInstallers from
            // switching lists midway. A non-null empty override is kept as it is, so nothing
            // matches and every install counts as untrusted.
            List<String> trustedInstallers = this.overrideInstallers;
            if (trustedInstallers == null) {
                trustedInstallers = this.defaultInstallers;
            }

            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo installSourceInfo = context.getPackageManager().getInstallSourceInfo(context.getPackageName());
                Intrinsics.checkNotNullExpressionValue(installSourceInfo, "getInstallSourceInfo(...)");
                String installerPackageName = installSourceInfo.getInstallingPackageName();
                // If no installing package is recorded, the initiating package is tried instead,
                // and if both are null the install is untrusted.
                if (installerPackageName == null) {
                    installerPackageName = installSourceInfo.getInitiatingPackageName();
                }

                return installerPackageName != null && trustedInstallers.contains(installerPackageName);
            }

            @SuppressWarnings("deprecation")
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName != null) {
                if (trustedInstallers.contains(installerPackageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void setOverrideInstallers(@Nullable List<String> installers) {
        this.overrideInstallers = installers;
    }
}
