/*
 * Appends an exception's class, message and stack frames, then those of its immediate cause only.
 * Each frame sits on its own line, three spaces past the indent. A null throwable appends nothing.
 */
package app.log;

import logging.LogLevel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the exception stack trace to the log message.
 * Cause stack trace is included to the message (if available)
 *
 */

public final class ThrowableFormatter implements LogFormatter{


    private final static String CAUSED_BY = "Caused by: ";

    @Override
    public void append(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement loc, String indent) {
        Intrinsics.checkNotNullParameter(level, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");
       if (throwable!=null) {
            // Every line ends with a newline, the indent and three spaces, leaving a dangling
            // prefix for the next line.
            builder.append(
                    throwable.getClass().getName() + ": " + throwable.getMessage() + "\n" + indent +
                            "   ");

           for (StackTraceElement e : throwable.getStackTrace()) {
               builder.append("at " + e.toString() + "\n" + indent + "   ");
           }
            if (throwable.getCause()!=null) {
                // Removes those three spaces so the Caused by header lines up with the indent.
                builder.setLength(builder.length() - 3);
                builder.append(CAUSED_BY + throwable.getCause().getClass().getName() + ": " + throwable.getCause().getMessage() + "\n" + indent +
                        "   ");

                for (StackTraceElement e : throwable.getCause().getStackTrace()) {
                    builder.append("at " + e.toString() + "\n" + indent + "   ");
                }
            }
            // Trims the trailing newline, indent and three spaces; with an empty indent this
            // removes 4 characters, ending the text right after the last frame.
            builder.setLength(builder.length() - (indent.length() + 4));

        }
    }
}
