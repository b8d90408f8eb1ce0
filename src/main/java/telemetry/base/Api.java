package telemetry.base;

import android.content.Context;
import android.os.Looper;

import telemetry.api.ClientSettings;
import telemetry.api.ConnectionCallbacks;
import telemetry.api.OnConnectionFailedListener;
import telemetry.api.ServiceClient;
import telemetry.api.ServiceOptions;

/**
 * A service API: its name and how its client is built.
 */
public final class Api {
    /** Identifies the client of one API. */
    public static final class ClientKey {
    }

    /** Builds the service client of an API. */
    public abstract static class AbstractClientBuilder {
        public abstract ServiceClient buildClient(Context context, Looper looper, ClientSettings clientSettings, ServiceOptions serviceOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener);
    }

    private final String name;
    private final AbstractClientBuilder clientBuilder;
    private final ClientKey clientKey;

    public Api(String name, AbstractClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public String getName() {
        return name;
    }

    public AbstractClientBuilder getClientBuilder() {
        return clientBuilder;
    }
}
