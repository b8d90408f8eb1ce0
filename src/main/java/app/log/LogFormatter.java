package app.log;

import logging.LogLevel;

/**
 * A log message formatter.
 */
public interface LogFormatter {

    /**
     * Appends a formatted message part to the builder object.
     */
    void append(LogLevel level,
                    long timestamp, String message, String tag, Throwable throwable,
                    StringBuilder builder, StackTraceElement caller, String indent);

}
