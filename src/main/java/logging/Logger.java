/*
 * Writes the app's log lines to Android's log. A static block fills the list of one shared
 * BlockFormatter with the parts of a line: the time, the level, the calling code element and the
 * message, separated by spaces. When there is a throwable, a line break and its text follow.
 * format runs that chain for the values given. The public level methods go through write, which
 * finds the caller on the stack, formats the line, maps the level to a Log priority and prints the
 * trimmed line under TAG.
 */
package logging;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.log.BlockFormatter;
import app.log.ElementFormatter;
import app.log.FormatterGroup;
import app.log.LevelFormatter;
import app.log.LogFormatter;
import app.log.MessageFormatter;
import app.log.ThrowableFormatter;
import app.log.TimestampFormatter;

/**
 * The app's log: each message is formatted by the app.log formatters (time, level, caller,
 * message) and goes to Android's log under the app's tag.
 */
public final class Logger {
    private static final String TAG = "TBScan";
    /**
     * Shared by every call; its parts are added once in the static block below, and the order of
     * adding is their order on the line.
     */
    private static final FormatterGroup FORMAT = new BlockFormatter();

    static {
        // One stateless lambda serves as every separator.
        LogFormatter space = (level, timestamp, message, tag, throwable, builder, caller, indent) -> builder.append(' ');
        List<LogFormatter> parts = FORMAT.getFormatters();
        // Times are shown in the device's default time zone, read once when the class loads.
        parts.add(new TimestampFormatter("", Locale.US, TimeZone.getDefault(), TimestampFormatter.Companion.getDefaultClock()));
        parts.add(space);
        parts.add(new LevelFormatter());
        parts.add(space);
        parts.add(new ElementFormatter());
        parts.add(space);
        parts.add(new MessageFormatter());
        // The line break is added only when a throwable follows, so the throwable's text begins on
        // its own line.
        parts.add((level, timestamp, message, tag, throwable, builder, caller, indent) -> {
            if (throwable != null) builder.append('\n');
        });
        parts.add(new ThrowableFormatter());
    }

    private Logger() {
    }

    /** One log line, as the formatters build it (ending with a line break). */
    public static String format(LogLevel level, long timestamp, String message, Throwable throwable, StackTraceElement caller) {
        StringBuilder builder = new StringBuilder();
        FORMAT.append(level, timestamp, message, TAG, throwable, builder, caller, "");
        return builder.toString();
    }

    private static void write(LogLevel level, String message) {
        // [0] is this method, [1] the public entry point, [2] its caller.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // String.valueOf turns a null message into the text null; a stack of fewer than three
        // frames leaves the caller null.
        String line = format(level, System.currentTimeMillis(), String.valueOf(message), null, trace.length > 2 ? trace[2] : null);
        int priority = level == LogLevel.ERROR ? Log.ERROR : level == LogLevel.INFO ? Log.INFO : Log.DEBUG;
        // trim drops the ending line break and any spaces at either end before Log.println prints
        // the line.
        Log.println(priority, TAG, line.trim());
    }

    public static void debug(String message) {
        write(LogLevel.DEBUG, message);
    }

    public static void info(String message) {
        write(LogLevel.INFO, message);
    }

    /**
     * Logs at INFO, exactly as info does.
     */
    public static void log(String message) {
        write(LogLevel.INFO, message);
    }

    public static void error(String message) {
        write(LogLevel.ERROR, message);
    }
}
