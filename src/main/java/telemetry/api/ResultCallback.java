package telemetry.api;

/**
 * Work run against a connected service client; it completes the task source it is given.
 */
public interface ResultCallback {
    void onResult(Object client, Object taskSource);
}
