/*
 * Counts pending actions and runs the stored callback whenever the count is zero or below at a
 * release or a setCallback. Calls to acquire and release must be paired.
 */
package app.auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/*
    Invoke only after a series of (typically async) acquire()/release() actions are done, or after a setCallback().
 */
public final class DeferredCallback {
    private Function0 callback;
    private int pendingCount = 0;

    /**
     * Called only from the synchronized release and setCallback, so it runs under the lock. The
     * callback can run more than once, e.g. after setCallback with nothing pending and then an
     * acquire and release.
     */
    private final void runIfReady() {
        if (pendingCount <= 0) {
            Function0 callback = this.callback;
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    public final synchronized void acquire() {
        pendingCount++;
    }

    public final synchronized void release() {
        pendingCount--;
        runIfReady();
    }

    public final Function0 getCallback() {
        return callback;
    }

    public final synchronized void setCallback(Function0 r) {
        Intrinsics.checkNotNullParameter(r, "r");
        callback = r;
        runIfReady();
    }
}
