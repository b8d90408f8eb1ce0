package app.log;

import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the message severity to the log message.

 */

public final class LevelFormatter implements LogFormatter {

  /**
     * Appends the formatted severity to the specified builder.
     */


    @Override
    public void append(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        Intrinsics.checkNotNullParameter(level, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");
        // Text comes from LogLevel.toString. No separator or padding is added, so neighbouring
        // formatters must supply spacing.
        builder.append(level.toString());
    }
}
