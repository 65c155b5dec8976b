/*
 * Common contract: every detector has a name and a context-based threat check.
 */
package detectors;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface ThreatDetector {

    @NotNull
    String getName();

    boolean isThreatDetected(@NotNull Context context);
}
