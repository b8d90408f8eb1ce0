/*
 * Supplies the client for the telemetry API. buildClient hands every argument it gets, unchanged,
 * to a new TelemetryServiceClient and returns it, so that class decides how the connection and
 * failure callbacks are used.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import telemetry.api.ClientSettings;
import telemetry.api.ConnectionCallbacks;
import telemetry.api.OnConnectionFailedListener;
import telemetry.api.ServiceClient;
import telemetry.api.ServiceOptions;
import telemetry.base.Api;

/**
 * Builds the TelemetryServiceClient of "ClientTelemetry.API".
 */
final class ClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public ServiceClient buildClient(Context context, Looper looper, ClientSettings clientSettings, ServiceOptions serviceOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // A new client on each call; the builder itself keeps no state.
        return new TelemetryServiceClient(context, looper, clientSettings, serviceOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
