/*
 * Connects to the remote telemetry service. It supplies the start action, service descriptor,
 * required features and an options bundle, and it wraps the returned binder in a
 * TelemetryServiceProxy. TelemetryCallback obtains that proxy through getServiceInterface to send
 * data.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import telemetry.api.ClientSettings;
import telemetry.api.ConnectionCallbacks;
import telemetry.api.OnConnectionFailedListener;
import telemetry.api.ServiceClient;
import telemetry.api.ServiceOptions;
import com.google.android.gms.common.Feature;
import telemetry.features.TelemetryFeatures;

public final class TelemetryServiceClient extends ServiceClient {
    private final ServiceOptions serviceOptions;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, ServiceOptions serviceOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.serviceOptions = serviceOptions;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean isTelemetryEnabled() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // Without a binder there is no connection, so no interface is made.
        if (binder == null) {
            return null;
        }
        // The descriptor matches getServiceDescriptor. A binder in this process that already
        // carries a TelemetryServiceProxy is used directly; otherwise a new proxy wraps the binder
        // for cross-process calls.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (localInterface instanceof TelemetryServiceProxy) {
            return localInterface;
        }
        return new TelemetryServiceProxy(binder);
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return TelemetryFeatures.REQUIRED_FEATURES;
    }

    @Override
    protected final Bundle getServiceBundle() {
        // The bundle is built from the options given at construction.
        return serviceOptions.toBundle();
    }
}
