/*
 * Robolectric tests, with native graphics, of the OcrEngine singleton: a code is drawn onto a
 * bitmap, converted to an OpenCV Mat and passed to recognizeOffline, and its callback result is
 * awaited on the main looper. Before each test, loadModel loads the OpenCV native library and then
 * the engine's model from the app's assets, since toMat and recognition need the library in place.
 * The engine's recurrence, recent and known-code filters keep state across calls, so the order of
 * calls in recurrenceRecentAndKnownFilters matters.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kotlin.Unit;

/** J12 OCR: a printed code read from a drawn picture, and the code rules and filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrEngineTest {
    private final OcrEngine engine = OcrEngine.instance;

    @Before
    public void loadModel() {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        engine.loadModel(RuntimeEnvironment.getApplication().getAssets());
    }

    /** A portrait picture of a label with the code printed across its middle. */
    public static Bitmap codeBitmap(String code) {
        // Draws the code 60 px high on a light 480 x 640 picture, centred horizontally by its
        // measured width; the baseline at y 340 puts the text about the vertical middle at 320.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 230, 220));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(30, 30, 30));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(60);
        canvas.drawText(code, (480 - paint.measureText(code)) / 2, 320 + 20, paint);
        return bitmap;
    }

    /**
     * Waits up to 500 rounds of a 10 ms sleep and 10 ms of looper time, about five seconds; a null
     * return means the engine reported no result, while a timeout fails the assertion.
     */
    private static List<?> offline(String code, boolean useFilter) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<List<?>> result = new AtomicReference<>();
        OcrEngine.instance.recognizeOffline(ImageUtils.instance.toMat(codeBitmap(code)), useFilter, r -> {
            result.set((List<?>) r);
            done.set(true);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no result", done.get());
        return result.get();
    }

    @Test
    public void printedCodeIsRead() throws Exception {
        assertEquals(Collections.singletonList(new OcrService.OfflineOcrResult("QW7734", false)), offline("QW7734", false));
        assertEquals(Collections.singletonList(new OcrService.OfflineOcrResult("ZX81AB", false)), offline("ZX81AB", false));
    }

    @Test
    public void codeRules() throws Exception {
        // splitCode yields every six-character window: eight characters give three codes, and
        // fewer than six give none.
        assertEquals(Collections.singletonList("AB12CD"), engine.splitCode("AB12CD"));
        assertEquals(Arrays.asList("AB12CD", "B12CDE", "12CDEF"), engine.splitCode("AB12CDEF"));
        assertTrue(engine.splitCode("AB12").isEmpty());
        assertEquals("OI0115", engine.normalizeCode("OIOIIS"));
        assertEquals("TBSCAN", engine.normalizeCode("TBSCAN"));
        // Invalid reads (five or more C, the TRAVELBUG pattern) give no result.
        assertNull(offline("CCCCC1", false));
        assertNull(offline("XXXXXX", false));
    }

    @Test
    public void recurrenceRecentAndKnownFilters() throws Exception {
        // With the filter a code needs five reads among the last eight.
        for (int i = 0; i < 4; i++) {
            // The first four reads give nothing, and the fifth passes because the filter counts
            // reads of the same code across calls.
            assertNull(offline("HH5550", true));
        }
        assertEquals(Collections.singletonList(new OcrService.OfflineOcrResult("HH5550", false)), offline("HH5550", true));
        // A code just handled is held back for ten seconds.
        engine.addRecentCode("HH5550");
        assertNull(offline("HH5550", true));
        // A known code is reported as verified.
        engine.addKnownCode("NEW123");
        // The read is made with the filter off, so it needs no repeated reads to be returned.
        assertEquals(Collections.singletonList(new OcrService.OfflineOcrResult("NEW123", true)), offline("NEW123", false));
    }
}
