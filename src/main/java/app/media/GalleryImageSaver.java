/*
 * Saves a bitmap into the shared images collection through a ContentResolver. It inserts a
 * MediaStore row with title, description, JPEG type, timestamps and a file path under the public
 * pictures directory. It then writes the JPEG through the returned URI, reads back a mini
 * thumbnail and stores a 50 by 50 micro thumbnail derived from it. If anything throws after the
 * insert, the row is deleted, so callers get either the image URI or null.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryImageSaver {
    public static final GalleryImageSaver instance = new GalleryImageSaver();

    private GalleryImageSaver() {}


    /**
     * Scales source by width over its width and height over its height, so a 512 by 384 source
     * with 50 and 50 becomes 50 by 50 whatever its aspect. It inserts a thumbnail row linked to id
     * with the given kind and writes the scaled bitmap as a JPEG at quality 100. It returns that
     * bitmap, or null when no stream opened or an IOException occurred. A null insert result
     * throws out of this method to the caller's catch.
     */
    private Bitmap createThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind) {
        final Matrix matrix = new Matrix();
        matrix.setScale(width / source.getWidth(), height / source.getHeight());
        Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(thumb, "createBitmap(...)");
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        Bitmap result = null;
        try {
            Intrinsics.checkNotNull(url);
            OutputStream thumbOut = cr.openOutputStream(url);
            if (thumbOut != null) {
                result = thumb;
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
                thumbOut.close();
            }
        } catch (IOException ex) {
            return null;
        }
        return result;
    }

    public final Uri saveImage(ContentResolver cr, Bitmap bitmap, final String title, final String description) {
        Intrinsics.checkNotNullParameter(cr, "cr");
        final ContentValues values = new ContentValues();

        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, so only the first is
        // divided by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        final File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only the folder is created here. The image file itself is not created; its path is just
        // recorded in the DATA column.
        final File subdir = new File(externalDir, "TBScan");
        if (!subdir.exists()) {
            subdir.mkdirs();
        }
        // The millisecond timestamp plus a random UUID keeps names apart even for two saves in the
        // same millisecond.
        final File file = new File(subdir, "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg");

        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null bitmap still inserts a row, which is then deleted, so the method returns
            // null.
            if (bitmap == null) {
                Intrinsics.checkNotNull(url);
                cr.delete(url, null, null);
                url = null;
            } else {
                Intrinsics.checkNotNull(url);
                OutputStream imageOut = cr.openOutputStream(url);
                // The finally closes the stream even if compress throws. A null stream fails the
                // check, and the catch below removes the row.
                try {
                    Intrinsics.checkNotNull(imageOut);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, imageOut);
                } finally {
                    Intrinsics.checkNotNull(imageOut);
                    imageOut.close();
                }
                // The id is the last path segment of the inserted URI, and it links the thumbnail
                // rows to this image.
                long id = ContentUris.parseId(url);
                // Store a MICRO_KIND thumbnail scaled down from the MINI_KIND one.
                Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
                // If MediaStore returns no mini thumbnail this throws, and the catch removes the
                // image that was already written.
                Intrinsics.checkNotNull(miniThumb);
                this.createThumbnail(cr, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
        } catch (Exception e) {
            // Any failure after the insert deletes the partial row so no broken entry stays
            // behind, and the method returns null.
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }
        return url;
    }
}
