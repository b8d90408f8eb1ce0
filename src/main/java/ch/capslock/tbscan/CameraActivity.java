/*
 * Camera preview frames enter through processFrame. It claims the one `recognizing` flag, turns
 * the frame into a rotated OpenCV Mat kept in lastFrame, and hands a copy to recognize. A gallery
 * pick or a shared image takes the same route through recognizeImage. recognize picks the online
 * or offline engine call from the mode read in onCreate, and each callback clears the flag after
 * its results are handled, which lets the next frame in. Results and manual entries end in
 * saveCode or openTrackable, and both go through countScan, which can also write lastFrame to the
 * gallery.
 */
package ch.capslock.tbscan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.core.Core;
import org.opencv.core.Mat;

import app.dialogs.CodeEntryDialog;
import app.media.PictureSaver;
import app.storage.AppSettings;
import ch.capslock.tbscan.databinding.ActivityCameraBinding;
import ch.capslock.tbscan.databinding.LayoutNoInternetConnectionBinding;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import ch.capslock.tbscan.helper.ImageConverter;
import ch.capslock.tbscan.helper.StoreReviewManager;
import io.fotoapparat.Fotoapparat;
import io.fotoapparat.preview.Frame;
import kotlin.Unit;
import logging.Logger;
import model.ScanMode;
import ocr.ImageUtils;
import ocr.OcrEngine;
import ocr.OcrService;
import preferences.ScanModeStore;

/**
 * Camera screen. Preview frames (or a shared or picked image) go through the OCR engine: in
 * DISCOVER mode recognised codes are saved to the discover list, in LOG mode they are checked
 * online and an activated trackable opens. One recognition runs at a time.
 */
public class CameraActivity extends TBScanAppCompatActivity {
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Static, so it is shared by every instance in the process; it is read and written only under
     * the class lock in loadModel.
     */
    private static boolean modelLoaded;

    private ActivityCameraBinding binding;
    private LayoutNoInternetConnectionBinding offlineBinding;
    private Fotoapparat fotoapparat;
    private ScanMode mode;
    /**
     * Set by processFrame or recognizeImage and cleared only inside the result callbacks in
     * recognize. While it is true, processFrame drops each incoming frame.
     */
    private final AtomicBoolean recognizing = new AtomicBoolean(false);
    /**
     * Holds the latest rotated frame or decoded image. The shutter button and saveScanImage read
     * it, while recognize is given a clone, so the Mat kept here is not the one the engine works
     * on.
     */
    private Mat lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Read once per activity. The hint, the scan action button, recognize and the code entry
        // dialog all branch on this value.
        mode = ScanModeStore.getMode(getApplication());
        // Runs before the camera is built and started, so the native library and model are loaded
        // before the first frame can reach the engine.
        loadModel();

        // The engine may call back from any thread, so the view update is posted with
        // runOnUiThread.
        OcrEngine.instance.setListener(code -> {
            runOnUiThread(() -> binding.textSwitcher.setText((String) code));
            return Unit.INSTANCE;
        });
        // The overlay shown here stays until onOnlineResults receives a non-empty result and calls
        // hideOffline.
        OcrEngine.instance.setFailureCallback(() -> {
            runOnUiThread(this::showOffline);
            return Unit.INSTANCE;
        });
        // Seeds the engine with every code already in the discover list; saveCode adds codes saved
        // later.
        for (DiscoverCodeListHelper.Code code : DiscoverCodeListHelper.INSTANCE.listCodes()) {
            OcrEngine.instance.addKnownCode(code.getCode());
        }

        // processFrame starts getting preview frames only after fotoapparat.start in onStart.
        fotoapparat = Fotoapparat.with(this).into(binding.cameraView).frameProcessor(this::processFrame).build();

        boolean discover = mode == ScanMode.DISCOVER;
        binding.hintText.setText(discover ? R.string.camera_hint_discover : R.string.camera_hint_log);
        binding.scanActionButton.setVisibility(discover ? View.VISIBLE : View.GONE);
        binding.scanActionButton.setOnClickListener(v -> startActivity(new Intent(this, DiscoverCodesActivity.class)));
        // The dialog gets a bitmap of the last frame, or null when no frame or image has been read
        // yet.
        binding.shutterButton.setOnClickListener(v -> showCodeEntry(lastFrame != null ? ImageUtils.instance.toBitmap(lastFrame) : null));
        binding.actionButton.setOnClickListener(v -> showCodeEntry(null));
        // The chosen image comes back in onActivityResult under REQUEST_PICK_IMAGE.
        binding.galleryButton.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE));
        binding.optionsButton.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        // The stand-in camera has no torch to switch.
        binding.flashSwitchButton.setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zoom is passed as a fraction of the bar, e.g. progress 25 on a bar with max 100
                // gives 0.25f.
                fotoapparat.setZoom(progress / (float) seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A share intent carries the image URI in EXTRA_STREAM and is recognised once, like a
        // gallery pick. If the extra is missing, recognizeImage returns on the null URI.
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            recognizeImage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        StoreReviewManager.INSTANCE.requestReview(this);
    }

    /** OpenCV's native library and the model are loaded once per process. */
    private void loadModel() {
        // Locking on the class object matches the static flag, so two activities created together
        // cannot both load the library and the model.
        synchronized (CameraActivity.class) {
            if (!modelLoaded) {
                System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
                OcrEngine.instance.loadModel(getAssets());
                modelLoaded = true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only between onStart and onStop, so no frames arrive while the screen is
        // hidden.
        fotoapparat.start();
    }

    @Override
    protected void onStop() {
        fotoapparat.stop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            recognizeImage(data.getData());
        }
    }

    /** Frames arrive while no recognition is running; others are dropped. */
    private void processFrame(Frame frame) {
        // Only the caller that flips the flag from false to true goes on. Every other frame
        // returns here until a result callback resets the flag.
        if (!recognizing.compareAndSet(false, true)) {
            return;
        }
        // The frame's YUV bytes are converted using the frame's own width and height.
        Mat mat = ImageConverter.INSTANCE.yuvToMat(frame.getImage(), frame.getSize().width, frame.getSize().height);
        // The Mat is rotated by the frame's reported rotation before it is stored, so the shutter
        // bitmap and the saved image use the rotated version.
        lastFrame = ImageUtils.instance.rotate(mat, frame.getRotation());
        // true turns on the recurrence filter for the continuous camera stream.
        recognize(lastFrame.clone(), true);
    }

    /** A single image is read without the recurrence filter. */
    private void recognizeImage(Uri uri) {
        // A null URI returns before the flag is touched, so frame recognition goes on as before.
        if (uri == null) {
            return;
        }
        Bitmap bitmap;
        // try-with-resources closes the stream. A failure to open or read it is logged, and
        // nothing is recognised.
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Logger.error("Could not read image " + uri + ": " + e);
            return;
        }
        // decodeStream gives null for data it cannot decode; in that case nothing is recognised.
        if (bitmap == null) {
            return;
        }
        // A plain set rather than compareAndSet: a picked image goes ahead even while a frame is
        // being recognised.
        recognizing.set(true);
        lastFrame = ImageUtils.instance.toMat(bitmap);
        // false turns off the recurrence filter, so a code read before is still reported for a
        // chosen image.
        recognize(lastFrame.clone(), false);
    }

    private void recognize(Mat mat, boolean useFilter) {
        // Only LOG goes online. DISCOVER and any other mode take the offline path.
        if (mode == ScanMode.LOG) {
            OcrEngine.instance.recognizeOnline(mat, useFilter, results -> {
                onOnlineResults((List) results, useFilter);
                // The flag is cleared after the results are applied, so no new frame starts before
                // the screen reflects the previous one.
                recognizing.set(false);
                return Unit.INSTANCE;
            });
        } else {
            OcrEngine.instance.recognizeOffline(mat, useFilter, results -> {
                onOfflineResults((List) results);
                recognizing.set(false);
                return Unit.INSTANCE;
            });
        }
    }

    /** Codes not in the discover list yet are saved; every code is kept from being read again soon. */
    private void onOfflineResults(List results) {
        // A null result list does nothing here; the caller still clears the flag afterwards.
        if (results == null) {
            return;
        }
        for (Object result : results) {
            OcrService.OfflineOcrResult offline = (OcrService.OfflineOcrResult) result;
            // Every code, verified or not, is marked recent.
            OcrEngine.instance.addRecentCode(offline.getCode());
            // Only unverified codes are saved. The saved message is shown for each result, so with
            // several results the last one stays visible.
            if (!offline.isVerified()) {
                saveCode(offline.getCode());
            }
            binding.textSwitcher.setText(getString(R.string.camera_code_saved, offline.getCode()));
        }
    }

    /**
     * An activated code opens its trackable, unless the camera already handled it (a cached
     * result); a code that is not activated is only shown.
     */
    private void onOnlineResults(List results, boolean useFilter) {
        // On an empty list, the offline overlay keeps whatever state it had.
        if (results == null || results.isEmpty()) {
            return;
        }
        // Only the first result is used, even if the list holds more.
        OcrService.OnlineOcrResult online = (OcrService.OnlineOcrResult) results.get(0);
        hideOffline();
        if (!online.isActivated()) {
            binding.textSwitcher.setText(getString(R.string.camera_code_not_activated, online.getCode()));
        } else if (!useFilter || !online.didRecognizeBefore()) {
            countScan();
            openTrackable(online.getCode());
        }
    }

    private void showCodeEntry(Bitmap bitmap) {
        // When the user enters a code, an activated code opens its trackable in LOG mode and is
        // saved to the discover list in any other mode. A code that is not activated is only
        // shown. The bitmap may be null.
        new CodeEntryDialog(bitmap, false, (code, activated) -> {
            if (activated) {
                if (mode == ScanMode.LOG) {
                    countScan();
                    openTrackable(code);
                } else {
                    saveCode(code);
                }
            } else {
                binding.textSwitcher.setText(getString(R.string.camera_code_not_activated, code));
            }
            return Unit.INSTANCE;
        }).show(getSupportFragmentManager(), "CodeEntryDialog");
    }

    /**
     * Adding the code to the engine's known codes lets later frames treat it the same way as codes
     * from the discover list loaded in onCreate.
     */
    private void saveCode(String code) {
        DiscoverCodeListHelper.INSTANCE.saveCode(code);
        OcrEngine.instance.addKnownCode(code);
        countScan();
    }

    /**
     * Called from saveCode and before each openTrackable, so the counter, the review interaction
     * and the optional image save happen once per handled code.
     */
    private void countScan() {
        AppSettings.UsageStatistics statistics = AppSettings.UsageStatistics.INSTANCE;
        statistics.setNumberOfScans(statistics.getNumberOfScans() + 1);
        StoreReviewManager.INSTANCE.registerInteraction();
        saveScanImage();
    }

    /** With the save-images setting on (a pro choice in the settings), the scanned picture goes to the gallery. */
    private void saveScanImage() {
        // lastFrame is null when the code was typed in before any frame or image was read.
        if (!AppSettings.PreferenceSettings.INSTANCE.isSaveImages() || lastFrame == null) {
            return;
        }
        try {
            // The scan is already counted before this point, so a failed save is only logged.
            PictureSaver.instance.saveBitmap(this, ImageUtils.instance.toBitmap(lastFrame));
        } catch (Exception e) {
            Logger.error("Could not save the scanned image: " + e);
        }
    }

    private void openTrackable(String code) {
        Intent intent = new Intent(this, TrackableInfoActivity.class);
        // The trackable screen receives only the code string, under INTENT_EXTRA_TB_CODE_KEY.
        intent.putExtra("INTENT_EXTRA_TB_CODE_KEY", code);
        startActivity(intent);
    }

    /** Shown over the preview when an online check found no connection. */
    private void showOffline() {
        // The overlay is inflated into overlayLayout on the first failure and reused after that.
        if (offlineBinding == null) {
            offlineBinding = LayoutNoInternetConnectionBinding.inflate(getLayoutInflater(), binding.overlayLayout, true);
        }
        offlineBinding.getRoot().setVisibility(View.VISIBLE);
    }

    private void hideOffline() {
        // Before the first failure there is nothing inflated to hide.
        if (offlineBinding != null) {
            offlineBinding.getRoot().setVisibility(View.GONE);
        }
    }
}
