package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded Bitmap.
 */
public abstract class BitmapRequest extends Request {
    /**
     * Read and written only under callbackLock.
     */
    private Response.Listener listener;

    /** Decoding lock so that we don't decode more than one image at a time (to avoid OOM's) */
    private static final Object decodeLock = new Object();
    private final Bitmap.Config decodeConfig;
    private final int reqWidth;
    private final int reqHeight;
    private final ImageView.ScaleType scaleType;

    private final Object callbackLock = new Object();

    /**
     * Copies the listener under the lock and calls it outside, so a slow callback never holds
     * callbackLock. A null listener drops the result silently.
     */
    protected void deliverBitmap(Bitmap response) {
        Response.Listener listener;
        synchronized (callbackLock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void deliverResponse(Object response) {

       deliverBitmap((Bitmap) response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Serialize all decode

         synchronized (decodeLock) {
            try {
                // decodeLock is static, so at most one image decodes at a time across all
                // BitmapRequest instances.
                return decodeBitmap(response);


            } catch (OutOfMemoryError e) {
                // A too-large image fails only this request instead of propagating the
                // OutOfMemoryError.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length,getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    private Response decodeBitmap(NetworkResponse response) {
        // Try to decode the response's image.

         byte[] responseContents = response.data;
        Bitmap bitmap = null;


        // If we have no target height/width for the imageView, skip the scaling logic. Just decode
        // the image as it is.
        if ((reqWidth == 0) && (reqHeight == 0)) {
            // Both limits zero means decode at full size with only the pixel config applied.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(responseContents, 0, responseContents.length, decodeOptions);
        } else {

            // Otherwise we have a target size to scale the image to. Unnecessary decoding of the
            // full image is avoided by scaling appropriately while decoding.

            // Compute the expected size so that the image can decoded with an inSampleSize which
            // may be > 1.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // Bounds-only pass fills outWidth/outHeight without allocating pixels, so the sample
            // size is known before the real decode.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(responseContents, 0, responseContents.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = computeTargetSize(reqWidth, reqHeight, actualWidth, actualHeight,scaleType);
            // Arguments are swapped so height is the primary dimension for this call.
            int desiredHeight = computeTargetSize(reqHeight, reqWidth, actualHeight, actualWidth,scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            // Example: a 4000x3000 source for a 1000x600 target gives ratios 4 and 5, so
            // inSampleSize is 4 and the decode is 1000x750.
            decodeOptions.inSampleSize = computeSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

            Bitmap tempBitmap = BitmapFactory.decodeByteArray(responseContents, 0, responseContents.length, decodeOptions);

            // If necessary, scale down to the maximal acceptable size.
            if ((tempBitmap != null) &&
                    ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap.getHeight() > desiredHeight))) {
                // A power-of-two sample can still exceed the target (1000x750 above), so an exact
                // scale follows. The temporary bitmap is recycled only after the copy exists.
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        // A null from either decode path becomes an error result carrying the response.
        if (bitmap == null) {
            return Response.error( new ParseError(response));
        } else {
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
    /**
     * Works out how far to scale the image down when decoding.
     * @param srcWidth width of the source image
     * @param srcHeight height of the source image
     * @param dstWidth width after scaling
     * @param dstHeight height after scaling
     */
    static int computeSampleSize(int srcWidth, int srcHeight,int dstWidth, int dstHeight) {
        // The smaller ratio is used so that neither decoded dimension falls below its target.
        double wr = (double) srcWidth / dstWidth;
        double hr = (double) srcHeight / dstHeight;
        double ratio = Math.min(wr, hr);
        // The result is the largest power of two not above the ratio and is never below 1. For
        // example, ratio 5.3 gives 4 and ratio 1.9 gives 1.
        float n = 1.0f;
        while (n * 2 <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Computes one target dimension. FIT_XY takes the request as is, CENTER_CROP grows to cover
     * both limits, and other types shrink to fit. Example: a 400x200 image with a 100x100 request
     * gives 100x50 normally and 200x100 for CENTER_CROP.
     */
    private static int computeTargetSize(int reqPrimary, int reqSecondary,int actualPrimary, int actualSecondary,
            ImageView.ScaleType scaleType) {
        // If no dominant value at all, just return the actual.
        if ((reqPrimary == 0) && (reqSecondary == 0)) {
            return actualPrimary;
        }

        // If ScaleType.FIT_XY fill the orientation (landscape/portrait) of the ImageView.
        boolean fittingXY = (scaleType == ImageView.ScaleType.FIT_XY);
        if (fittingXY) {
            if (reqPrimary == 0) {
                return actualPrimary;
            } else {
                return reqPrimary;
            }
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (reqPrimary == 0) {
            // Example: actual 400x200 with only height 100 requested gives width 400 * 0.5 = 200.
            double ratio = (double) reqSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        // With no secondary limit the primary request is used unchanged.
        if (reqSecondary == 0) {
            return reqPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = reqPrimary;

        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if ((resized * ratio) < reqSecondary) {
                resized = (int) (reqSecondary / ratio);
            }
        } else {
            if ((resized * ratio) > reqSecondary) {
               resized = (int) (reqSecondary / ratio);
            }
        }
        return resized;
    }

    /**
     * @param url url
     * @param maxWidth largest width
     * @param maxHeight largest height
     * @param scaleType how the image is scaled by default
     */
    public BitmapRequest(String url,
                         Response.Listener listener,
                         int maxWidth,
                         int maxHeight,
                         ImageView.ScaleType scaleType,
                         Bitmap.Config decodeConfig,
                         Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(1000,2,2));
        this.listener=listener;
        this.decodeConfig=decodeConfig;
        this.reqWidth=maxWidth;
        this.reqHeight=maxHeight;
        this.scaleType=scaleType;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }
}
