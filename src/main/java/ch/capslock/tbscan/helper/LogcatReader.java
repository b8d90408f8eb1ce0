/*
 * Runs the logcat command to clear or dump the device log and turns the dump into text for a
 * support report. readLogcat keeps only lines containing this process id and appends any extra
 * debug values. It never throws: failures come back as "Failed reading log" text. clearLogcat, by
 * contrast, lets its exceptions reach the caller.
 */
package ch.capslock.tbscan.helper;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import kotlin.io.TextStreamsKt;

public final class LogcatReader {
    public static final LogcatReader INSTANCE = new LogcatReader();
    /**
     * Empty by default, in which case readLogcat adds no debug section.
     */
    private static Map extraDebugValues = MapsKt.emptyMap();

    private LogcatReader() {
    }

    public final void clearLogcat() {
        try {
            String[] command = {"logcat", "-c"};
            Process process = Runtime.getRuntime().exec(command);
            // Waits for the clear to finish before returning.
            process.waitFor();
            // Also closes the process's streams.
            process.destroy();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final String readLogcat() {
        try {
            int myPid = android.os.Process.myPid();
            // "-d" dumps the current buffer and exits, so reading lines comes to an end.
            String[] command = {"logcat", "-d"};
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            Iterable logLines = TextStreamsKt.readLines(outputReader);
            Collection collection = new ArrayList();
            for (Object obj : logLines) {

                String line = (String) obj;
                // Keep only this process's lines and leave out any that carry the access token
                if (StringsKt.contains(line, String.valueOf(myPid), false) && !StringsKt.contains(line, "Master Access Token:", false)) {
                    collection.add(obj);
                }
            }
            // Joins the kept lines with newlines; limit -1 means no truncation.
            String filteredLogLines = CollectionsKt.joinToString(collection, "\n", "", "", -1, "...", null);

            // An empty result, from no matching lines or a failed command, is replaced by the
            // command's error output.
            if (Intrinsics.areEqual(filteredLogLines, "")) {
                filteredLogLines = "Failed reading log:\n" + TextStreamsKt.readText(errorReader);
            }
            // Also closes the process's streams.
            process.destroy();
            // The three checks add, in order, a blank line, the heading and one "key: value" line
            // per entry; with {scans=3} the text gains "\n\nDebug Values:scans: 3".
            if (!extraDebugValues.isEmpty()) {
                filteredLogLines = filteredLogLines + "\n\n";
            }
            if (!extraDebugValues.isEmpty()) {
                filteredLogLines = filteredLogLines + "Debug Values:";
            }
            if (!extraDebugValues.isEmpty()) {
                Map debugValues = extraDebugValues;
                Collection arrayList = new ArrayList(debugValues.size());
                for (Map.Entry entry : (Set<Map.Entry>) debugValues.entrySet()) {
                    arrayList.add((String) entry.getKey() + ": " + entry.getValue());
                }
                filteredLogLines = filteredLogLines + CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null);
            }
            return filteredLogLines;
        } catch (Throwable th) {
            // Any failure returns text instead of an exception, so callers always get a string.
            return "Failed reading log:\n" + th;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
