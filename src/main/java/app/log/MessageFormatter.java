/*
 * Appends the raw message text to the builder, with no indent, prefix or separator; the other
 * parameters are only null-checked.
 */
package app.log;

import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the log message.

 */

public final class MessageFormatter implements LogFormatter {
  /**
     * Appends the formatted message to the specified builder.
     */


    @Override
    public void append(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        // Any null argument here throws before anything is appended, leaving the builder
        // unchanged.
        Intrinsics.checkNotNullParameter(level, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");

        builder.append(message);
    }

}
