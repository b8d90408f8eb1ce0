package app.log;

import logging.LogLevel;
import app.collections2.r_2;

/**
 * Appends the message severity to the log message.

 */

public final class LevelFormatter implements LogFormatter {

  /**
     * Appends the formatted severity to the specified builder.
     */


    @Override
    public void append2(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        r_2.g(level, "logLevel");
        r_2.g(message, "message");
        r_2.g(tag, "tag");
        r_2.g(builder, "builder");
        r_2.g(indent, "indent");
        // Text comes from LogLevel.toString. No separator or padding is added, so neighbouring
        // formatters must supply spacing.
        builder.append(level.toString());
    }
}
