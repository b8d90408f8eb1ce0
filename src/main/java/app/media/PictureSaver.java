/*
 * Saves a bitmap as a JPEG into the device's pictures collection, choosing the route by API level.
 * On Android 10 (Q) and later it writes through MediaStore with a relative path, holding the item
 * pending until the bytes are written. On older versions it hands off to
 * GalleryImageSaver.saveImage with no title or description. The result is the new content URI, or
 * null when the insert or the legacy save fails.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;

public final class PictureSaver {
    public static final PictureSaver instance = new PictureSaver();

    private PictureSaver() {}

    private Uri saveToScopedStorage(Context context, Bitmap bitmap) throws FileNotFoundException {
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // DATE_TAKEN is in milliseconds and DATE_ADDED is in seconds, matching the units of those
        // MediaStore columns.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TBScan");
        // IS_PENDING 1 keeps the item hidden from other apps while its bytes are written. It is
        // set back to 0 once the stream is closed.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream != null) {
                // If compress throws, the stream is closed with that error attached and the error
                // is rethrown, before IS_PENDING is cleared.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(outputStream, e);
                    throw e;
                }
                CloseableKt.closeFinally(outputStream, null);
            }
            // Clearing values first makes the update change only IS_PENDING.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        return uri;
    }

    /**
     * Saves to pictures directory on pre-Android 10 devices
     */
    private Uri saveToLegacyStorage(Context context, Bitmap bitmap) {
        final ContentResolver resolver = context.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
        return GalleryImageSaver.instance.saveImage(resolver, bitmap, null, null);
    }

    /**
     * On the scoped-storage route, FileNotFoundException from openOutputStream reaches the caller.
     */
    public final Uri saveBitmap(Context context, Bitmap bitmap) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveToScopedStorage(context, bitmap);
        } else {
            return saveToLegacyStorage(context, bitmap);
        }
    }
}
