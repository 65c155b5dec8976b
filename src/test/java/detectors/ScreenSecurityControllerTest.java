/*
 * Checks that ScreenSecurityController sets and clears FLAG_SECURE on the activity's window, keeps
 * its own state in step with it, and leaves other window flags alone.
 */
package detectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSecurityControllerTest {
  @Test
  public void flagSecureIsSetAndClearedAloneOnTheWindow() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A second flag set beforehand shows that the controller changes only FLAG_SECURE.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ScreenSecurityController controller = new ScreenSecurityController();

    controller.setScreenSecure(activity, true);
    assertTrue(controller.isScreenSecure());
    // Masking with both bits ignores any other flags the activity set itself.
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        activity.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

    controller.setScreenSecure(activity, false);
    assertFalse(controller.isScreenSecure());
    assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        activity.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
  }

  /**
   * Only the exception type is checked here.
   */
  @Test(expected = NullPointerException.class)
  public void nullActivityIsRefusedBeforeTheFlagChanges() {
    new ScreenSecurityController().setScreenSecure(null, true);
  }
}
