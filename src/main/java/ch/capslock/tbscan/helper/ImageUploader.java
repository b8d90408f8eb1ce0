package ch.capslock.tbscan.helper;

import http.FilePart;
import http.Method;

import request.Request;

import android.graphics.Bitmap;

import app.collections2.Checks;
import app.storage.AppSettings;

import client.HttpClient;

import text.Charsets;

import result.Result;

import base.Pair;
import base.Unit;

import io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import collections.Collections2;

import functions.Function1;

public final class ImageUploader {
    private static final String UPLOAD_URL = "https://www.app-vendor.example/analytics/upload.php";
    public static final ImageUploader INSTANCE = new ImageUploader();

    private ImageUploader() {
    }

    /**
     * Does nothing unless the user allows sending scan data. Otherwise it posts the image as a
     * JPEG at quality 40, plus a "code" field only when code is not null.
     */
    public final void upload(Bitmap bitmap, final String code) {
        try {
            Checks.checkParameterNotNull(bitmap, "image");
            if (AppSettings.PreferenceSettings.instance.isSendScanData()) {
                String uuid = UUID.randomUUID().toString();
                Checks.checkValueNotNull(uuid, "toString(...)");
                // A random UUID name keeps uploads that run at the same time from sharing a file.
                final File file = FileUtils.createTempFile(uuid, "jpg", null, 4, null);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, new FileOutputStream(file));
                // Fallback cleanup if no reply ever comes. The response handler deletes the file
                // once a reply arrives.
                file.deleteOnExit();
                Request request = HttpClient.INSTANCE.upload(UPLOAD_URL, Method.POST, code != null ? Collections2.listOf(new Pair("code", code)) : null);
                request.add(new FilePart(file, "image", "image/jpeg", null, null, 24, null));
                request.response(new Function1() {
                    @Override
                    public Object invoke(Object obj) {
                        invoke((Result) obj);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Result result) {
                        Checks.checkParameterNotNull(result, "x");
                        byte[] bArr = (byte[]) result.get();
                        String responseText = bArr != null ? new String(bArr, Charsets.UTF_8) : null;
                        System.out.println((Object) responseText);
                        file.delete();
                    }
                });
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
