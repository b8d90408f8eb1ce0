/*
 * Zero-argument function given to ImageLoader's lazy holder. invoke builds the shared Volley queue
 * from ImageLoader's context, so it fails if setContext has not run yet.
 */
package app.auth;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

final class RequestQueueFactory extends Lambda implements Function0 {
    public static final RequestQueueFactory instance = new RequestQueueFactory();

    RequestQueueFactory() {
        super(0);
    }

    @Override
    public final RequestQueue invoke() {
        Context context = ImageLoader.instance.getContext();
        // Volley.newRequestQueue also starts the queue, so requests run as soon as they are added.
        RequestQueue queue = Volley.newRequestQueue(context);
        Intrinsics.checkNotNullExpressionValue(queue, "newRequestQueue(...)");
        return queue;
    }
}
