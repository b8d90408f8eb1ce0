/*
 * Bitmap request whose place in the Volley queue the caller can set: a non-null priority given at
 * construction is reported as-is, and null falls back to what the parent request reports.
 */
package app.auth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import app.image.BitmapRequest;
import com.android.volley.Response;
import com.android.volley.Request;

public final class PrioritizedImageRequest extends BitmapRequest {
    /**
     * Null means no override.
     */
    final Request.Priority priority;

    PrioritizedImageRequest(int reqWidth, int reqHeight, Request.Priority priority, String url, Response.Listener listener, ImageView.ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(url, listener, reqWidth, reqHeight, scaleType, config, errorListener);
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        // Volley orders waiting requests by this value, so a HIGH override lets this image start
        // ahead of NORMAL requests queued earlier.
        Request.Priority priority = this.priority;
        if (priority != null) {
            return priority;
        }
        Request.Priority defaultPriority = super.getPriority();
        Intrinsics.checkNotNullExpressionValue(defaultPriority, "getPriority(...)");
        return defaultPriority;
    }
}
