package telemetry.api;

/**
 * Settings of a service connection. The service is looked up in the app's own package, so
 * nothing needs setting.
 */
public final class ClientSettings {
}
