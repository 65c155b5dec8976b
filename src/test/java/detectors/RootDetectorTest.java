/*
 * Checks the RootDetector probes that Robolectric can control, which are the installed packages
 * and the build tags.
 */
package detectors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

// The file, PATH, /proc and process probes read the host itself, so they are left out here.
@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void rootManagerAppIsAThreat() {
    // One installed root-manager package is enough for isThreatDetected to report a threat.
    shadowOf(context.getPackageManager()).addPackage("com.topjohnwu.magisk");
    assertTrue(new RootDetector().isThreatDetected(context));
  }

  @Test
  public void rootPackagesCountOnlyWhenThePackageManagerResolvesOne() {
    RootDetector detector = new RootDetector();
    // An empty package manager resolves none of the listed packages.
    assertFalse(detector.checkRootPackages(context));
    shadowOf(context.getPackageManager()).addPackage("me.weishu.kernelsu");
    assertTrue(detector.checkRootPackages(context));
  }

  @Test
  public void onlyTestKeysBuildTagsCount() {
    RootDetector detector = new RootDetector();
    // Only test-keys counts, also when it is one of several comma-joined tags; null tags give
    // false rather than an exception.
    ShadowBuild.setTags("release-keys");
    assertFalse(detector.checkBuildTags());
    ShadowBuild.setTags("dev,test-keys");
    assertTrue(detector.checkBuildTags());
    ShadowBuild.setTags(null);
    assertFalse(detector.checkBuildTags());
  }
}
