package detectors;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Turns FLAG_SECURE on an activity's window on or off and remembers the last requested state.
 */
public final class ScreenSecurityController {

    /**
     * volatile so that a read from another thread sees the latest setScreenSecure call.
     */
    public volatile boolean secureFlag;

    public final boolean isScreenSecure() {
        return this.secureFlag;
    }

    public final void setScreenSecure(@NotNull Activity activity, boolean secure) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (secure) {
            // 8192 is WindowManager.LayoutParams.FLAG_SECURE. The mask limits the change to that
            // one bit.
            activity.getWindow().setFlags(8192, 8192);
        } else {
            activity.getWindow().clearFlags(8192);
        }
        // The flag is only recorded after the window has been changed. It holds the last request,
        // not the state of any other activity.
        this.secureFlag = secure;
    }
}
