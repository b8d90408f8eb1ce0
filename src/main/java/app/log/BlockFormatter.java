/*
 * Writes one line per log record. It appends the indent once, then the output of each child
 * formatter in list order, all given the same indent, then a line separator.
 */
package app.log;

import kotlin.text.StringsKt;
import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Formats a message block: indents it and passes it to each child formatter at the same indent.
 */
public final class BlockFormatter extends FormatterGroup {

    @Override
    public void append(LogLevel logLevel, long timestamp, String message, String tag, Throwable error, StringBuilder builder, StackTraceElement cloc, String indent) {
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");

        // Skipped for an empty indent, which would add nothing.
        if (!indent.equals("")) {
            builder.append(indent);
        }
        for (LogFormatter f:getFormatters()) {
          f.append(logLevel, timestamp, message, tag, error, builder, cloc, indent );
        }
      // Ends the line after all children, so each call yields exactly one line.
      StringsKt.appendln(builder);
    }
}
