/*
 * Sets the app's recorded install source through Robolectric's package manager shadow and checks
 * which installers InstallSourceDetector treats as a threat.
 */
package detectors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallSourceDetectorTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final InstallSourceDetector detector = new InstallSourceDetector();

  private void installedBy(String initiating, String installing) {
    // Either name may be null; the shadow records them as the initiating and the installing
    // package.
    shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), initiating, installing);
  }

  @Test
  public void storeInstallIsTrustedAndOtherInstallersAreNot() {
    installedBy(null, "com.android.vending");
    assertFalse(detector.isThreatDetected(context));
    installedBy(null, "com.example.sideloader");
    assertTrue(detector.isThreatDetected(context));
  }

  @Test
  public void initiatingPackageIsTriedWhenNoInstallerIsRecorded() {
    // When no installing package is recorded, the initiating one is judged instead, and a listed
    // store there counts as trusted.
    installedBy("com.amazon.venezia", null);
    assertFalse(detector.isThreatDetected(context));
    installedBy(null, null);
    assertTrue(detector.isThreatDetected(context));
  }

  @Test
  public void missingInstallSourceIsAThreat() {
    // With no install source set at all, the detector reports a threat.
    assertTrue(detector.isThreatDetected(context));
  }

  @Test
  public void overrideListReplacesTheDefaults() {
    installedBy(null, "com.android.vending");
    // An override list replaces the defaults: the store installer stops counting, an empty list
    // trusts nobody, and null brings the defaults back.
    detector.setOverrideInstallers(Collections.singletonList("com.example.enterprise"));
    assertTrue(detector.isThreatDetected(context));
    installedBy(null, "com.example.enterprise");
    assertFalse(detector.isThreatDetected(context));
    detector.setOverrideInstallers(Collections.emptyList());
    assertTrue(detector.isThreatDetected(context));
    detector.setOverrideInstallers(null);
    installedBy(null, "com.android.vending");
    assertFalse(detector.isThreatDetected(context));
  }
}
