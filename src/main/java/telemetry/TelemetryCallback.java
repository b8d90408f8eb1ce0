/*
 * Runs the send step of a telemetry task on a connected client: it passes the stored data to the
 * service proxy, then completes the task with a null result. The task therefore succeeds only
 * after sendData returns.
 */
package telemetry;

import com.google.android.gms.tasks.TaskCompletionSource;
import telemetry.api.ResultCallback;
import telemetry.api.TelemetryData;

public final class TelemetryCallback implements ResultCallback {
    public final TelemetryData telemetryData;

    public TelemetryCallback(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void onResult(Object client, Object taskSource) {
        TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) taskSource;
        ((TelemetryServiceProxy) serviceClient.getServiceInterface()).sendData(telemetryData);
        taskCompletionSource.setResult(null);
    }
}
