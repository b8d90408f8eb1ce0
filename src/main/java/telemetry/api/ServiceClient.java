package telemetry.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;

/**
 * Binds a service by its start action in the app's own package and hands out its interface once
 * connected. Connection results reach the callbacks on the looper's thread.
 */
public abstract class ServiceClient implements ServiceConnection {
    private final Context context;
    private final Handler handler;
    private final int serviceId;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener onConnectionFailedListener;
    private boolean connecting;
    private IInterface service;

    protected ServiceClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        this.context = context;
        this.handler = new Handler(looper);
        this.serviceId = serviceId;
        this.connectionCallbacks = connectionCallbacks;
        this.onConnectionFailedListener = onConnectionFailedListener;
    }

    /** The interface descriptor the service's binder must carry. */
    protected abstract String getServiceDescriptor();

    /** The intent action the service is bound with. */
    protected abstract String getStartServiceAction();

    /** Whether the client's own calls may be counted in telemetry (not counted here). */
    protected abstract boolean isTelemetryEnabled();

    /** Lowest version of the service host (not checked: the stand-in is part of the app). */
    public abstract int getMinApkVersion();

    protected abstract IInterface createServiceInterface(IBinder binder);

    public abstract Feature[] getRequiredFeatures();

    /** Extras of the bind intent. */
    protected abstract Bundle getServiceBundle();

    public boolean isConnected() {
        return service != null;
    }

    public void connect() {
        if (connecting || service != null) {
            return;
        }
        Intent intent = new Intent(getStartServiceAction()).setPackage(context.getPackageName());
        intent.putExtras(getServiceBundle());
        intent.putExtra("service_id", serviceId);
        connecting = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!connecting) {
            handler.post(() -> onConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
        }
    }

    public void disconnect() {
        if (connecting || service != null) {
            context.unbindService(this);
        }
        connecting = false;
        service = null;
    }

    /** The connected service's interface; throws when not connected. */
    public IInterface getServiceInterface() {
        if (service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        connecting = false;
        String descriptor = null;
        try {
            descriptor = binder == null ? null : binder.getInterfaceDescriptor();
        } catch (RemoteException e) {
            // treated as a wrong service below
        }
        service = getServiceDescriptor().equals(descriptor) ? createServiceInterface(binder) : null;
        if (service == null) {
            context.unbindService(this);
            handler.post(() -> onConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_INVALID)));
        } else {
            handler.post(() -> connectionCallbacks.onConnected(null));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        handler.post(() -> connectionCallbacks.onConnectionSuspended(1));
    }
}
