/*
 * Loads bitmaps over the network through one shared Volley request queue, held by a process-wide
 * singleton. RequestQueueFactory creates the queue lazily on first use and reads the static
 * context to do so, so setContext must run before the first load or getContext throws. loadImage
 * turns a URL into a PrioritizedImageRequest, marks it cacheable and enqueues it. Success goes to
 * the caller's listener and failure to its error listener, each through a static deliver helper.
 */
package app.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import app.image.BitmapRequest;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import kotlin.text.StringsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import trackable.api.GeocacheApi;

public final class ImageLoader {
    public static final ImageLoader instance = new ImageLoader();

    /**
     * Built on the first getValue call; every later call returns the same queue.
     */
    private static final Lazy requestQueue = LazyKt.lazy(RequestQueueFactory.instance);
    public static Context context;

    private ImageLoader() {
    }

    /**
     * Applies the defaults picked by bits of defaultsMask, then delegates. Bit 2 sets the width to
     * 0, bit 4 sets the height to 0 and bit 32 sets the priority to null; other bits change
     * nothing. For example, a mask of 6 zeroes both sizes but keeps the given priority.
     */
    public static BitmapRequest loadImageWithDefaults$default(ImageLoader imageLoader, String url, int reqWidth, int reqHeight, Function1 listener, Function1 errorListener, Request.Priority priority, int defaultsMask, Object marker) {
        if ((defaultsMask & 2) != 0) {
            reqWidth = 0;
        }
        if ((defaultsMask & 4) != 0) {
            reqHeight = 0;
        }
        if ((defaultsMask & 32) != 0) {
            priority = null;
        }
        return imageLoader.loadImage(url, reqWidth, reqHeight, listener, errorListener, priority);
    }

    public static void onBitmapResponse(Function1 listener, Bitmap bitmap) {
        deliverBitmap(listener, bitmap);
    }

    /**
     * The Kotlin check throws NullPointerException for a null callback before anything is invoked.
     */
    private static final void deliverBitmap(Function1 callback, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(bitmap);
    }

    private static final void deliverError(Function1 callback, VolleyError httpException) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(httpException);
    }

    public final Context getContext() {
        Context current = context;
        if (current != null) {
            return current;
        }
        // This call throws UninitializedPropertyAccessException, so the null return is never
        // reached; callers get either a set context or an exception.
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    public final RequestQueue getRequestQueue() {
        return (RequestQueue) requestQueue.getValue();
    }

    public final void setContext(Context value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        context = value;
    }

    public final BitmapRequest loadImage(String url, int reqWidth, int reqHeight, final Function1 listener, final Function1 errorListener, Request.Priority priority) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(errorListener, "errorListener");
        // An empty URL queues nothing, returns null and calls neither listener, so callers must
        // accept a null request.
        if (Intrinsics.areEqual(url, "")) {
            return null;
        }
        // The local stand-in server (GeocacheApi.getLocalServer()) serves plain http, so its URLs stay.
        String secureUrl = GeocacheApi.INSTANCE.getLocalServer() != null ? url : StringsKt.replace(url, "http://", "https://", false);
        PrioritizedImageRequest prioritizedImageRequest = new PrioritizedImageRequest(reqWidth, reqHeight, priority, secureUrl, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                ImageLoader.onBitmapResponse(listener, (Bitmap) response);
            }
        }, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError httpException) {
                ImageLoader.deliverError(errorListener, httpException);
            }
        });
        // Lets later requests for the same URL be answered from Volley's cache where the response
        // allows it.
        prioritizedImageRequest.setShouldCache(true);
        getRequestQueue().add(prioritizedImageRequest);
        // The returned request is already queued, so the caller can cancel it through Volley's
        // Request API.
        return prioritizedImageRequest;
    }
}
