/*
 * Queues calls until the service client is connected, then runs them against it. execute builds
 * the client on first use, runs a call at once when the client is connected, and otherwise parks
 * the call and its completion source and asks the client to connect. onConnected drains the queue
 * in order. onConnectionFailed fails every waiting task with the API's name and the result, then
 * drops the client so the next execute builds a new one.
 */
package telemetry.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import telemetry.api.ClientSettings;
import telemetry.api.ConnectionCallbacks;
import telemetry.api.OnConnectionFailedListener;
import telemetry.api.ServiceClient;
import telemetry.api.ServiceOptions;

/**
 * Runs calls against an API's service client: the client is built and connected on the first
 * call; calls made before it is connected wait and run once it is, or fail if it cannot connect.
 */
public abstract class ApiClient implements ConnectionCallbacks, OnConnectionFailedListener {
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();

        private Settings() {
        }
    }

    private final Context context;
    private final Api api;
    private final ServiceOptions serviceOptions;
    /**
     * pendingCalls and pendingSources are parallel lists: entry i of one belongs to entry i of the
     * other. They are only added to and cleared together, which keeps the indexes matched.
     */
    private final List<TaskApiCall> pendingCalls = new ArrayList<>();
    private final List<TaskCompletionSource> pendingSources = new ArrayList<>();
    private ServiceClient client;

    protected ApiClient(Context context, Api api, ServiceOptions serviceOptions, Settings settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.api = api;
        this.serviceOptions = serviceOptions;
    }

    protected Task execute(TaskApiCall call) {
        TaskCompletionSource source = new TaskCompletionSource();
        if (client == null) {
            // The main looper is where the client posts its callbacks, so queued calls run on the
            // main thread.
            client = api.getClientBuilder().buildClient(context, Looper.getMainLooper(), new ClientSettings(), serviceOptions, this, this);
        }
        if (client.isConnected()) {
            call.run(client, source);
        } else {
            pendingCalls.add(call);
            pendingSources.add(source);
            // connect returns at once while a bind is in progress, so several calls made before
            // connecting share one bind.
            client.connect();
        }
        return source.getTask();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The call and source are taken by the same index i, relying on the two lists staying in
        // step.
        for (int i = 0; i < pendingCalls.size(); i++) {
            pendingCalls.get(i).run(client, pendingSources.get(i));
        }
        pendingCalls.clear();
        pendingSources.clear();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only the client is dropped; calls still queued stay in the lists, and the next execute
        // builds and connects a fresh client.
        client = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        for (TaskCompletionSource source : pendingSources) {
            // trySetException does not throw on a source that is already complete. Each message
            // names the API and the connection result, for example "test is not available: ...".
            source.trySetException(new IllegalStateException(api.getName() + " is not available: " + result));
        }
        pendingCalls.clear();
        pendingSources.clear();
        client = null;
    }
}
