/*
 * Prints one line per detector with its name and whether it reports a threat on the emulated
 * device, then turns screen security on and off for a running activity.
 */
package detectors;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: runs each detector on a Robolectric device and prints its name and result,
 * then turns screen security on and off on an activity. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorsExample {
  @Test
  public void run() {
    // All three share ThreatDetector, so each is asked the same way, with the application context.
    for (ThreatDetector detector : Arrays.asList(new RootDetector(), new InstallSourceDetector(), new TimeSpoofingDetector())) {
      System.out.println(detector.getName() + ": " + detector.isThreatDetected(RuntimeEnvironment.getApplication()));
    }
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ScreenSecurityController controller = new ScreenSecurityController();
    for (boolean secure : new boolean[] {true, false}) {
      controller.setScreenSecure(activity, secure);
      // The flag is read back from the window's attributes, not from the controller, so each
      // printed line shows whether the controller's state and the window agree.
      boolean flagSet = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
      System.out.println("screenSecurity: isScreenSecure " + controller.isScreenSecure() + ", FLAG_SECURE " + flagSet);
    }
  }
}
