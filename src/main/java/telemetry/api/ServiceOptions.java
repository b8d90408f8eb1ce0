package telemetry.api;

import android.os.Bundle;

/**
 * Options passed to the telemetry service when binding: the name of the API whose telemetry is
 * sent (may be null).
 */
public final class ServiceOptions {
    private final String api;

    public ServiceOptions(String api) {
        this.api = api;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (api != null) {
            bundle.putString("api", api);
        }
        return bundle;
    }
}
