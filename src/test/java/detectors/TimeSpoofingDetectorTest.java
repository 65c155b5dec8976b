/*
 * Checks that TimeSpoofingDetector reads the global AUTO_TIME setting: manual time is a threat,
 * and automatic or unset time is not.
 */
package detectors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeSpoofingDetectorTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final TimeSpoofingDetector detector = new TimeSpoofingDetector();

  @Test
  public void manualTimeIsAThreat() {
    // 0 means the clock is set by hand, and 1 means it follows network time.
    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
    assertTrue(detector.isThreatDetected(context));
    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    assertFalse(detector.isThreatDetected(context));
  }

  @Test
  public void unsetAutoTimeIsNotAThreat() {
    // A null string leaves the setting without a number, which the detector is expected to treat
    // as no threat.
    Settings.Global.putString(context.getContentResolver(), Settings.Global.AUTO_TIME, null);
    assertFalse(detector.isThreatDetected(context));
  }
}
