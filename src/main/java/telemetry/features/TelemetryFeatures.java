package telemetry.features;

import com.google.android.gms.common.Feature;

/**
 * The feature a telemetry call needs from the service.
 */
public final class TelemetryFeatures {
    public static final Feature FEATURE = new Feature("CLIENT_TELEMETRY", 1L);
    public static final Feature[] REQUIRED_FEATURES = {FEATURE};

    private TelemetryFeatures() {
    }
}
