/*
 * Resolves the app's private files directory as a string for the template database, preferring the
 * canonical path and falling back to the absolute path when the canonical one is null.
 */
package ch.capslock.tbscan.logtemplate;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DirectoryPathProvider extends Lambda implements Function0 {
    public static final DirectoryPathProvider INSTANCE = new DirectoryPathProvider();

    DirectoryPathProvider() {
        super(0);
    }

    @Override
    public Object invoke() {
        try {
            // With appContext never set, getAppContext returns null and this line throws.
            String canonicalPath = LogTemplatesHelper.INSTANCE.getAppContext().getFilesDir().getCanonicalPath();
            if (canonicalPath == null) {
                canonicalPath = LogTemplatesHelper.INSTANCE.getAppContext().getFilesDir().getAbsolutePath();
            }
            return canonicalPath;
        } catch (IOException e) {
            // Rethrows the checked exception without wrapping it.
            throw sneakyThrow(e);
        }
    }

    /**
     * The RuntimeException return type only lets callers write throw; the unchecked cast makes the
     * original IOException propagate unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
