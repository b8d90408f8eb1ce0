package app.log;

import logging.LogLevel;
import app.collections2.r_2;

/**
 * Appends the source code location (as StackTraceElement) where the log was called to the log message.
 */

public final class ElementFormatter
        implements LogFormatter {
    /**
     * Appends the formatted source code location to the specified builder.
     */


    @Override
    public void append2(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        r_2.g(level, "logLevel");
        r_2.g(message, "message");
        r_2.g(tag, "tag");
        r_2.g(builder, "builder");
        r_2.g(indent, "indent");

        // String concatenation turns a null location into "[null]", so a missing caller never
        // throws here.
        builder.append("["+loc+"]");
    }
}
