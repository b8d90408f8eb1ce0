package app.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.LogLevel;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the formatted timestamp to the log message.
 */

public final class TimestampFormatter implements LogFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so formatting with this instance must not run
     * concurrently.
     */
    private final SimpleDateFormat dateFormat;
    private final Function1 clock;

    /**
     * @param format the timestamp format.
     *               If format is empty string, "yyyy-MM-dd HH:mm:ss.SSS" format is used.
     * @param locale     the desired locale.
     * @param timeZone   the desired time zone.
     * @param clockFunction the function applied to the log timestamp before formatting.
     */
    public TimestampFormatter(String format, Locale locale, TimeZone timeZone, Function1 clockFunction) {
        Intrinsics.checkNotNullParameter(format, "format");
        Intrinsics.checkNotNullParameter(locale, "locale");
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        Intrinsics.checkNotNullParameter(clockFunction, "clockFunction");
        this.clock=clockFunction;
        // An empty format falls back to the default pattern, which gives millisecond precision.
        format = Intrinsics.areEqual(format, "") ? "yyyy-MM-dd HH:mm:ss.SSS" : format;
        dateFormat = new SimpleDateFormat(format, locale);
        // Without this call the default time zone would be used.
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Appends the formatted time-stamp to the specified builder.
     */

    @Override
    public void append(LogLevel level, long timestamp, String message, String tag, Throwable throwable, StringBuilder builder, StackTraceElement cloc, String indent) {
        Intrinsics.checkNotNullParameter(level, "logLevel");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(indent, "indent");
       // The clock maps the raw timestamp before formatting. Its result must be a Number of epoch
       // milliseconds.
       builder.append(dateFormat.format(new Date(((Number) clock.invoke(timestamp)).longValue())));

    }

    /**
     * Companion exposes the identity clock for callers that want timestamps unchanged.
     */
    public  static  final Companion Companion=new Companion();
    public static final class Companion{
        private Companion() {
        }

        public final Function1 getDefaultClock() {
            return defaultClock;
        }

    }

    private final static Function1 defaultClock=DefaultClockFunction.INSTANCE;
}
