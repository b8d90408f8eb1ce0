/*
 * Builds a support email with device and app details in the body and the filtered logcat as an
 * attachment, then lets the user pick an email app. The log text comes from LogcatReader and is
 * written to a temporary file in the external cache. It is shared through the app's FileProvider
 * so the chosen app can read it.
 */
package ch.capslock.tbscan.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import kotlin.jvm.internal.Intrinsics;
import app.license.DeviceCheck;
import app.storage.AppSettings;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public final class LogEmailSender {
    public static final LogEmailSender INSTANCE = new LogEmailSender();

    private LogEmailSender() {
    }

    public final void sendLogEmail(Context context, String title) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(title, "title");
            String emailAddress = "developer@app-vendor.example";
            String subject = "TBScan 3.5.2 (100069) - " + title;
            String body = "\n\n";
            // The body starts with two newlines before the lines for version, build, device,
            // Android release and SDK level.
            String body2 = ((((body + "App Version: 3.5.2 (100069)\n") + "Build number: 7402\n") + "TBScan Pro: " + DeviceCheck.INSTANCE.isEmulator() + "\n") + "Device: " + Build.BRAND + " " + Build.MODEL + "\n") + "Android Version: " + Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")\n";
            // Adds the current locale and the stored scan count.
            String body3 = (body2 + "Language: " + context.getResources().getConfiguration().locale + "\n") + "NOS: " + AppSettings.UsageStatistics.INSTANCE.getNumberOfScans() + "\n";
            // The lower-cased user name and the current time in milliseconds form the file-name
            // prefix; createTempFile adds a random part and the .log suffix.
            String masterTag = AppSettings.UserProfile.INSTANCE.getUserName().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(masterTag, "toLowerCase(...)");
            File file = File.createTempFile("tbscan_log_" + masterTag + "_" + new Date().getTime(), ".log", context.getExternalCacheDir());
            Intrinsics.checkNotNull(file);
            FilesKt.writeText(file, LogcatReader.INSTANCE.readLogcat(), Charsets.UTF_8);
            file.deleteOnExit();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body3);
            // Read and write URI permission let the receiving app open the attachment.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The mailto selector limits the chooser to email apps, while the SEND intent itself
            // carries the extras and the attachment.
            intent.setSelector(emailIntent);
            // The authority is the package name plus ".fileprovider", which must match the app's
            // declared provider, and the file must lie in a path that provider exposes.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file));
            // A null title gives the system's default chooser title.
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Throwable th) {
            // Checked IOExceptions from file creation and writing reach the caller unchecked.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
