/*
 * Uploads a scanned image, with its code when one is given, to an analytics endpoint as a
 * multipart POST, and only when the user has turned on sending scan data. The bitmap is written as
 * a JPEG to a temporary file. That file is attached as the image part and deleted once the
 * response callback runs. The target is the local server's upload path when one is set, otherwise
 * a fixed URL.
 */
package ch.capslock.tbscan.helper;

import com.github.kittinunf.fuel.core.FileDataPart;
import com.github.kittinunf.fuel.core.Method;

import com.github.kittinunf.fuel.core.requests.UploadRequest;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;
import app.storage.AppSettings;
import trackable.api.GeocacheApi;

import com.github.kittinunf.fuel.Fuel;

import kotlin.text.Charsets;

import com.github.kittinunf.result.Result;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.io.FilesKt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

public final class ImageUploader {
    private static final String UPLOAD_URL = "https://www.app-vendor.example/analytics/upload.php";
    public static final ImageUploader INSTANCE = new ImageUploader();

    private ImageUploader() {
    }

    // The stand-in server's address when the local server setting is on.
    private static String uploadUrl() {
        String server = GeocacheApi.INSTANCE.getLocalServer();
        // When a local server base address is returned, /analytics/upload.php is appended to it;
        // null falls back to UPLOAD_URL.
        return server != null ? server + "/analytics/upload.php" : UPLOAD_URL;
    }

    public final void upload(Bitmap bitmap, final String code) {
        try {
            Intrinsics.checkNotNullParameter(bitmap, "image");
            // Does nothing when sending scan data is turned off.
            if (AppSettings.PreferenceSettings.INSTANCE.isSendScanData()) {
                String uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                final File file = FilesKt.createTempFile(uuid, "jpg", null);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG quality 40 of 100; try-with-resources closes the stream before the file
                    // is read for upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                }
                // Fallback removal at JVM exit in case the callback never runs.
                file.deleteOnExit();
                // The code goes as a form field only when it is not null.
                UploadRequest request = Fuel.INSTANCE.upload(uploadUrl(), Method.POST, code != null ? CollectionsKt.listOf(new Pair<String, Object>("code", code)) : null);
                request.add(new FileDataPart(file, "image", file.getName(), "image/jpeg", "form-data; name=\"image\"; filename=\"" + file.getName() + "\""));
                // Fuel runs this handler once the request finishes, so the file must stay in place
                // until then.
                request.response(new Function1() {
                    @Override
                    public Object invoke(Object obj) {
                        invoke((Result) obj);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Result result) {
                        Intrinsics.checkNotNullParameter(result, "x");
                        // component1 is the success value; on failure it is null and "null" is
                        // printed.
                        byte[] body = (byte[]) result.component1();
                        String responseText = body != null ? new String(body, Charsets.UTF_8) : null;
                        System.out.println((Object) responseText);
                        file.delete();
                    }
                });
            }
        } catch (Throwable th) {
            // Checked IOExceptions from writing the file reach the caller unchecked.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
