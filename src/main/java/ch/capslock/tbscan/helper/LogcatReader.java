package ch.capslock.tbscan.helper;

import text.Strings;

import app.collections2.Checks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import collections.Maps;
import collections.Collections2;

import io.ReaderUtils;

/**
 * Builds a diagnostics text from logcat lines plus optional debug values.
 */
public final class LogcatReader {
    public static final LogcatReader INSTANCE = new LogcatReader();
    private static Map extraDebugValues = Maps.emptyMap();

    private LogcatReader() {
    }

    public final void clearLogcat() {
        try {
            // "-c" empties the device log buffer.
            String[] strArr = {"logcat", "-c"};
            Runtime.getRuntime().exec(strArr);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final String readLogcat() {
        try {
            int myPid = android.os.Process.myPid();
            // "-d" dumps the current buffer and exits, so reading the output reaches an end.
            String[] strArr = {"logcat", "-d"};
            Process process = Runtime.getRuntime().exec(strArr);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            Iterable logLines = ReaderUtils.lines(bufferedReader);
            Collection collection = new ArrayList();
            for (Object obj : logLines) {

                String line = (String) obj;
                // Keep only this process's lines and leave out any that carry the access token
                if (Strings.contains(line, String.valueOf(myPid), false, 2, null) && !Strings.contains(line, "Master Access Token:", false, 2, null)) {
                    collection.add(obj);
                }
            }
            String filteredLogLines = Collections2.joinToString(collection, "\n", null, null, 0, null, null, 62, null);

            // When no line passes the filter, the error stream's text is returned instead, with a
            // prefix.
            if (Checks.areEqual(filteredLogLines, "")) {
                filteredLogLines = "Failed reading log:\n" + ReaderUtils.readText(bufferedReader2);
            }
            // Only when debug values exist: a blank line, a header, then one "key: value" line per
            // entry. The map starts empty.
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
                filteredLogLines = filteredLogLines + Collections2.joinToString(arrayList, "\n", null, null, 0, null, null, 62, null);
            }
            return filteredLogLines;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
