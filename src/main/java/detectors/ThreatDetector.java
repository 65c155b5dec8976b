package detectors;

import android.content.Context;

/**
 * A single named check. A true result from isThreatDetected means the threat is present.
 */
public interface ThreatDetector {

    @wt.l_2
    String getName();

    boolean isThreatDetected(@wt.l_2 Context context);
}
