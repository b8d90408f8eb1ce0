package app.log;

import logging.LogLevel;
import app.collections2.r_2;

/**
 * Appends the log message.

 */

public final class MessageFormatter implements LogFormatter {
  /**
     * Appends the formatted message to the specified builder.
     */


    @Override
    public void append2(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        r_2.g(level, "logLevel");
        r_2.g(message, "message");
        r_2.g(tag, "tag");
        r_2.g(builder, "builder");
        r_2.g(indent, "indent");

        // The message is appended verbatim. Embedded newlines are not indented and no separator is
        // added.
        builder.append(message);
    }

}
