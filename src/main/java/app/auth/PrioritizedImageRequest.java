package app.auth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.collections2.Checks;
import app.image.BitmapRequest;
import app.network.RequestCallbacks;
import app.network.RequestPriority;

/**
 * Bitmap request whose priority can be fixed per request. It otherwise behaves as BitmapRequest.
 */
public final class PrioritizedImageRequest extends BitmapRequest {
    final RequestPriority.Priority priority;

    PrioritizedImageRequest(int reqWidth, int reqHeight, RequestPriority.Priority priority, String url, RequestCallbacks.Listener listener, ImageView.ScaleType scaleType, Bitmap.Config config, RequestCallbacks.ErrorListener errorListener) {
        super(url, listener, reqWidth, reqHeight, scaleType, config, errorListener);
        this.priority = priority;
    }

    /**
     * A null stored priority defers to BitmapRequest's own value. The result is never null,
     * because that value is checked too.
     */
    @Override
    public RequestPriority.Priority getPriority() {
        RequestPriority.Priority priority = this.priority;
        if (priority != null) {
            return priority;
        }
        RequestPriority.Priority defaultPriority = super.getPriority();
        Checks.checkNotNullValue(defaultPriority, "getPriority(...)");
        return defaultPriority;
    }
}
