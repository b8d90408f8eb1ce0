/*
 * Volley error handler for an image request. It calls the optional callback, so the caller hears
 * back even when loading fails, and then prints the error's stack trace. TBInfo.loadIcon pairs it
 * with the success handler.
 */
package ch.capslock.tbkit.data;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.android.volley.VolleyError;

final class ImageLoadErrorHandler extends Lambda implements Function1 {
    final Function0 val$callback;

    ImageLoadErrorHandler(Function0 callback) {
        super(1);
        this.val$callback = callback;
    }

    public final void handle(VolleyError error) {
        Intrinsics.checkNotNullParameter(error, "it");
        if (this.val$callback != null) {
            this.val$callback.invoke();
        }
        error.printStackTrace();
    }

    @Override
    public Object invoke(Object obj) {
        handle((VolleyError) obj);
        return Unit.INSTANCE;
    }
}
