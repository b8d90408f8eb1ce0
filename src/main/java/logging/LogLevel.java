package logging;

/**
 * Severity of a log message, in rising order.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    ERROR
}
