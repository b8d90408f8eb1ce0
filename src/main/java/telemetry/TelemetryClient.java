/*
 * Client-side API for sending telemetry to a remote service, registered once through a static Api
 * that ties a builder and key under one name. sendData wraps the data in a TelemetryCallback and
 * declares the required feature with automatic resolution of missing features off. It then hands
 * the call to the base class's execute and returns the resulting Task.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import telemetry.api.ServiceOptions;
import telemetry.api.DataSender;
import telemetry.api.TelemetryData;
import telemetry.base.Api;
import telemetry.base.ApiClient;
import telemetry.features.TelemetryFeatures;

import com.google.android.gms.common.api.internal.TaskApiCall;

public final class TelemetryClient extends ApiClient implements DataSender {
    public static final int VERSION = 0;
    private static final Api.ClientKey clientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder clientBuilder = new ClientBuilder();
    private static final Api API = new Api("ClientTelemetry.API", clientBuilder, clientKey);

    public TelemetryClient(Context context, ServiceOptions serviceOptions) {
        super(context, API, serviceOptions, ApiClient.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task sendData(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.FEATURE);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(telemetryData));
        return execute(builder.build());
    }
}
