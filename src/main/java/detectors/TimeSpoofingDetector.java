/*
 * Flags a threat when the device's automatic network time setting is turned off.
 */
package detectors;

import android.content.Context;
import android.provider.Settings;

import org.jetbrains.annotations.NotNull;

public final class TimeSpoofingDetector implements ThreatDetector {
    @NotNull
    public final String name = "timeSpoofing";

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isThreatDetected(@NotNull Context context) {
        return isAutoTimeDisabled(context);
    }

    public final boolean isAutoTimeDisabled(Context context) {
        try {
            // Any value other than 1 means automatic time is off. If the setting is missing or
            // unreadable, the exception is caught and no threat is reported.
            return Settings.Global.getInt(context.getContentResolver(), "auto_time") != 1;
        } catch (Exception e) {
            return false;
        }
    }
}
