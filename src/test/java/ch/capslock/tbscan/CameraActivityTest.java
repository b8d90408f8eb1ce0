/*
 * Drives the camera screen under Robolectric against a local stub API server with a signed-in
 * user. Synthetic preview frames and shared images go through recognition, and the scan mode,
 * stored before the activity is built, decides whether a code lands in the discover list or opens
 * the trackable screen. Further tests cover the manual entry dialog, the offline message timing in
 * ConnectivityHelper, the shutter animation, the store review gates and the scan upload
 * preference. Checks whose results arrive later poll with waitFor, and the discover list singleton
 * is emptied before every test so saved() sees only that test's codes.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ch.capslock.tbscan.drawables.CameraShutterButton;
import ch.capslock.tbscan.helper.ConnectivityHelper;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import ch.capslock.tbscan.helper.ImageUploader;
import ch.capslock.tbscan.helper.StoreReviewManager;
import app.storage.AppSettings;
import androidx.preference.PreferenceManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import geocaching.stub.GeocachingStubServer;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.view.CameraView;
import model.ScanMode;
import ocr.OcrEngineTest;
import preferences.ScanModeStore;

/** J2-J4, J12, J13, J26, J27: the camera screen with drawn frames, shared images, manual entry, offline notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * The Robolectric application, used as the context for settings, broadcasts, files and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // Runs before each test so each starts signed in with a stub server and an empty discover
        // list.
        TestSupport.startServer();
        TestSupport.signIn("alice");
        DiscoverCodeListHelper.INSTANCE.dropAll();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests in the class, so the stub server is shared across them.
        GeocachingStubServer.stop();
    }

    private CameraActivity open(ScanMode mode, Intent intent) {
        // Stored first because the activity reads the mode while it is created; setup() runs it
        // through create, start and resume.
        ScanModeStore.setScanMode(app, mode);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /** The camera's NV21 preview frame of a drawn picture: luma plane, then neutral chroma. */
    private static Frame frame(String code) {
        Bitmap bitmap = OcrEngineTest.codeBitmap(code);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // getPixels fills one packed ARGB int per pixel, row by row.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so a
        // 100 by 50 picture needs 5000 plus 2500 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weights per mille for red, green and blue; white gives (299+587+114)*255/1000 = 255
            // and black gives 0, so the luma follows the picture's brightness.
            nv21[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        // Setting every chroma byte to 128 means no colour, leaving a pure grey image for
        // recognition.
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return new Frame(new Resolution(w, h), nv21, 0);
    }

    private static boolean saved(String code) {
        // Matches on the exact stored code, so the upper-case form has to be checked.
        return DiscoverCodeListHelper.INSTANCE.listCodes().stream().anyMatch(c -> c.getCode().equals(code));
    }

    @Test
    public void discoverModeSavesCodeFromCameraFrames() throws Exception {
        CameraActivity activity = open(ScanMode.DISCOVER, new Intent());
        CameraView cameraView = activity.findViewById(R.id.cameraView);
        Frame frame = frame("LK9P2M");
        // Each poll feeds the same frame again and only looks at the list once the view accepted
        // the frame, because && stops at a false result.
        waitFor(() -> cameraView.onPreviewFrame(frame) && saved("LK9P2M"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanActionButton).getVisibility());
    }

    @Test
    public void logModeChecksCodeOnlineAndOpensTrackable() throws Exception {
        CameraActivity activity = open(ScanMode.LOG, new Intent());
        CameraView cameraView = activity.findViewById(R.id.cameraView);
        Frame frame = frame("ZX81AB");
        // peek leaves the intent in place so getNextStartedActivity below still returns it.
        waitFor(() -> cameraView.onPreviewFrame(frame) && shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackableInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ZX81AB", started.getStringExtra("INTENT_EXTRA_TB_CODE_KEY"));
        // LOG mode checks the code online and opens its screen but does not add it to the discover
        // list.
        assertFalse(saved("ZX81AB"));
    }

    @Test
    public void sharedImageIsRecognised() throws Exception {
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the written picture.
            OcrEngineTest.codeBitmap("CC1200").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A share intent carrying a file URI in EXTRA_STREAM, as another app would send an image.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        open(ScanMode.DISCOVER, intent);
        waitFor(() -> saved("CC1200"));
    }

    @Test
    public void manualEntryChecksTheCode() throws Exception {
        CameraActivity activity = open(ScanMode.DISCOVER, new Intent());
        activity.findViewById(R.id.actionButton).performClick();
        // The dialog is shown through the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.codeEntryEditText);
        // Empty input is refused without a request.
        input.setText(" -");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // An unknown code is refused after the check.
        input.setText("ZZ9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The progress bar hides once the online check has answered.
        waitFor(() -> dialog.findViewById(R.id.codeEntryProgressBar).getVisibility() == View.GONE);
        assertTrue(dialog.isShowing());
        assertTrue(DiscoverCodeListHelper.INSTANCE.listCodes().isEmpty());
        // A code that exists but is not activated is told and not saved; the dialog stays.
        input.setText("NEW123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextSwitcher message = activity.findViewById(R.id.textSwitcher);
        // The not-activated message appears in the activity's text switcher, not in the dialog.
        waitFor(() -> "NEW123 is not activated".equals(((TextView) message.getCurrentView()).getText().toString()));
        assertTrue(dialog.isShowing());
        assertTrue(DiscoverCodeListHelper.INSTANCE.listCodes().isEmpty());
        // An activated code is saved and closes the dialog.
        input.setText("qw7734");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(saved("QW7734"));

        // Recreated by the framework, as after a rotation, the dialog has no handler and closes.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity with its saved state, as a configuration
        // change does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("CodeEntryDialog"));
    }

    @Test
    public void offlineMessageWaitsTenSecondsAndOncePerMinute() {
        AtomicInteger messages = new AtomicInteger();
        // Counts every local ACTION_DISPLAY_MESSAGE broadcast, which is how the offline notice
        // reaches the screen.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.incrementAndGet();
            }
        }, new IntentFilter("ACTION_DISPLAY_MESSAGE"));
        // The camera in LOG mode is in front: it needs the connection, so it is told.
        open(ScanMode.LOG, new Intent());
        ConnectivityHelper helper = ConnectivityHelper.INSTANCE;
        helper.init(app);
        helper.installListener();
        // A Wi-Fi NetworkInfo in the disconnected state, sent with the legacy connectivity change
        // action under the networkInfo extra.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        Intent lost = new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", down);
        // No previous alert, and the last change 11 s back, so the 10 s wait counts as passed.
        ConnectivityHelper.setLastAlertTime(null);
        ConnectivityHelper.setLastChangeTime(new Date(System.currentTimeMillis() - 11000));
        // Wi-Fi goes down while the mobile network stays connected: still online, no message.
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's default shadow still reports another network as connected, so losing Wi-Fi
        // alone leaves the helper online.
        assertTrue(helper.isConnected());
        assertEquals(0, messages.get());
        // From here on no network is connected.
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).clearAllNetworks();
        // The change time is now, so the 10 s wait has not passed and no message may be sent.
        ConnectivityHelper.setLastChangeTime(new Date());

        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connection up less than 10 s ago", 0, messages.get());

        // Eleven seconds back again; now offline, the first message goes out and its alert time is
        // recorded.
        ConnectivityHelper.setLastChangeTime(new Date(System.currentTimeMillis() - 11000));
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.get());
        assertFalse(helper.isConnected());

        // Sent straight after the first alert, so the one-minute limit holds it back.
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("at most one message a minute", 1, messages.get());

        // An alert time 61 s back clears the limit, giving the second message.
        ConnectivityHelper.setLastAlertTime(new Date(System.currentTimeMillis() - 61000));
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.get());

        // No offline message over the camera in DISCOVER mode, which works without a connection.
        open(ScanMode.DISCOVER, new Intent());
        ConnectivityHelper.setLastAlertTime(new Date(System.currentTimeMillis() - 61000));
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.get());
    }

    @Test
    public void shutterAnimationRunsOnlyWhileTheButtonIsInTheWindow() throws Exception {
        CameraShutterButton button = open(ScanMode.DISCOVER, new Intent()).findViewById(R.id.shutterButton);
        // Reads the private outerAnimator field by reflection, so renaming that field breaks this
        // test.
        java.lang.reflect.Field field = CameraShutterButton.class.getDeclaredField("outerAnimator");
        field.setAccessible(true);
        ValueAnimator animator = (ValueAnimator) field.get(button);
        ViewGroup parent = (ViewGroup) button.getParent();
        // Removing and adding the view again detaches and reattaches it, which starts the
        // animator.
        parent.removeView(button);
        parent.addView(button);
        assertTrue(animator.isStarted());
        parent.removeView(button);
        assertFalse(animator.isStarted());
    }

    @Test
    public void storeReviewIsAskedOnlyWhenEveryGatePasses() {
        AppSettings.UsageStatistics statistics = AppSettings.UsageStatistics.INSTANCE;
        AppSettings.StoreReviewState state = AppSettings.StoreReviewState.INSTANCE;
        CameraActivity activity = open(ScanMode.DISCOVER, new Intent());
        StoreReviewManager.reviewManager = new FakeReviewManager(app);
        StoreReviewManager.INSTANCE.init(app);
        // Eight days in long arithmetic: 8*24*3600*1000 = 691,200,000 ms before now.
        state.setStartDate(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        // An epoch prompt date means the last prompt lies far in the past.
        state.setLastPrompted(new Date(0));
        state.setLastReviewedVersion("");
        state.setCurrentVersionInteractions(4);
        statistics.setNumberOfLogs(20);
        // One scan short of the 40 the second request passes with, while every other gate is set
        // to pass.
        statistics.setNumberOfScans(39);
        StoreReviewManager.INSTANCE.requestReview(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty last reviewed version means no review flow ran.
        assertEquals("too few scans", "", state.getLastReviewedVersion());

        statistics.setNumberOfScans(40);
        StoreReviewManager.INSTANCE.requestReview(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With 40 scans every gate passes and the review flow records the version string.
        assertEquals("3.5.2", state.getLastReviewedVersion());
        // Clears the static fake so later tests do not share it.
        StoreReviewManager.reviewManager = null;
    }

    @Test
    public void scanImageIsUploadedOnlyWhenAllowed() throws Exception {
        GeocachingStubServer server = GeocachingStubServer.running();
        // commit() writes synchronously, so the upload call sees the setting that is in place at
        // that moment.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_scan_data", false).commit();
        ImageUploader.INSTANCE.upload(OcrEngineTest.codeBitmap("ZX81AB"), "ZX81AB");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_scan_data", true).commit();
        ImageUploader.INSTANCE.upload(OcrEngineTest.codeBitmap("QW7734"), "QW7734");
        waitFor(() -> !server.uploads().isEmpty());
        // Exactly one upload arrived, and only the upload made with sending allowed is named in
        // it.
        assertEquals(1, server.uploads().size());
        assertTrue(server.uploads().get(0).startsWith("code=QW7734 bytes="));
    }
}
