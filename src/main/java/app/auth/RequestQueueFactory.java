package app.auth;

import android.content.Context;

import app.collections2.Checks;
import app.collections2.Lambda;
import app.functions.Function0;
import app.image.RequestQueues;
import app.network.RequestQueue;

/**
 * Lazy initializer for ImageLoader's request queue. It reads ImageLoader's context when invoked
 * and fails if none has been set yet.
 */
final class RequestQueueFactory extends Lambda implements Function0 {
    public static final RequestQueueFactory instance = new RequestQueueFactory();

    RequestQueueFactory() {
        super(0);
    }

    @Override
    public final RequestQueue invoke() {
        Context context = ImageLoader.instance.getContext();
        RequestQueue queue = RequestQueues.create(context);
        // A null queue fails here instead of being stored as the lazy value.
        Checks.checkNotNullValue(queue, "newRequestQueue(...)");
        return queue;
    }
}
