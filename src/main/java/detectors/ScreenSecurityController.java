/*
 * Turns the secure-window flag on or off for an activity's window, which blocks screenshots while
 * it is set. It also remembers the last requested state.
 */
package detectors;

import android.app.Activity;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ScreenSecurityController {

    public volatile boolean secureFlag;

    public final boolean isScreenSecure() {
        return this.secureFlag;
    }

    public final void setScreenSecure(@NotNull Activity activity, boolean secure) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (secure) {
            // The mask limits the change to that one bit.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The field is set after the window call and is never read back from the window, so it
        // reflects only requests made through this class.
        this.secureFlag = secure;
    }
}
