package app.log;

import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the message to each child formatter with a deeper indent.
 */
public final class ChainFormatter extends FormatterGroup {
    @Override
    public void append(LogLevel logLevel, long timestamp, String message, String tag, Throwable error, StringBuilder builder, StackTraceElement cloc, String indent) {
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");
        // getFormatters returns a CopyOnWriteArrayList. Its snapshot iteration lets formatters be
        // added during logging.
        for (LogFormatter f:getFormatters()) {
            // Children receive an indent three spaces deeper than this one.
            f.append(logLevel, timestamp, message, tag, error, builder, cloc, indent + "   ");
        }


    }
}
