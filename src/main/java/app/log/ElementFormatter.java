package app.log;

import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the source code location (as StackTraceElement) where the log was called to the log message.
 */

public final class ElementFormatter
        implements LogFormatter {
    /**
     * Appends the formatted source code location to the specified builder.
     */


    @Override
    public void append(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        Intrinsics.checkNotNullParameter(level, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");

        // String concatenation turns a null location into "[null]", so a missing caller never
        // throws here.
        builder.append("["+loc+"]");
    }
}
