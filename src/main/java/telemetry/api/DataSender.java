package telemetry.api;

import com.google.android.gms.tasks.Task;

/**
 * Sends telemetry data; the task completes once the service has it.
 */
public interface DataSender {
    Task sendData(TelemetryData telemetryData);
}
