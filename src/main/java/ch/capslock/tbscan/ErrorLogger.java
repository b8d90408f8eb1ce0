/*
 * Prints the stack trace of a Volley error and returns Unit. It is a single shared one-argument
 * function, so it can be passed wherever an error callback is expected.
 */
package ch.capslock.tbscan;

import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorLogger extends Lambda implements Function1 {
    public static final ErrorLogger instance = new ErrorLogger();

    public final void logError(VolleyError error) {
        error.printStackTrace();
    }

    @Override
    public Object invoke(Object o) {
        logError((VolleyError) o);
        return Unit.INSTANCE;
    }

    ErrorLogger() {
        super(1);
    }
}
