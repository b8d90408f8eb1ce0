package app.log;

import java.util.concurrent.CopyOnWriteArrayList;

import H3.l_2;
import logging.LogLevel;
import app.collections2.r_2;

/**
 * Formats a message block: indents it and passes it to each child formatter at the same indent.
 */
public final class BlockFormatter extends FormatterGroup {

    @Override
    public void append2(LogLevel logLevel, long timestamp, String message, String tag, Throwable error, StringBuilder builder, StackTraceElement cloc, String indent) {
        r_2.g(logLevel, "logLevel");
        r_2.g(message, "message");
        r_2.g(tag, "tag");
        r_2.g(builder, "builder");
        r_2.g(indent, "indent");

        // The indent is written once before the children run.
        if (!indent.equals("")) {
            builder.append(indent);
        }
        // Unlike ChainFormatter, children receive the same indent.
        for (LogFormatter f:(CopyOnWriteArrayList<LogFormatter>) getFormatters()) {
          f.append2(logLevel, timestamp, message, tag, error, builder, cloc, indent );
        }
      l_2.f(builder);
    }
}
