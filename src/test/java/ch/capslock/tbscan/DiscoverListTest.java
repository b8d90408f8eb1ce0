/*
 * Tests the discover code list screen against the DiscoverCodeListHelper singleton, which is
 * emptied before each test: codes are saved straight into it, the activity is built and idled, and
 * rows, menu state and stored codes are compared. Swipes are played as raw touch events, share and
 * log-date changes are checked to stop at the upgrade dialog, the log button's intent is read
 * back, and the QR export is decoded with ZXing and parsed by CodeImporter to show codes and dates
 * survive.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.idle;
import static ch.capslock.tbscan.TestSupport.laidOutList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.CodeImporter;
import app.dialogs.UpgradeDialog;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import model.CodeEntry;

/** J14 discover list (database, swipe delete, delete all) and J15 share/date gate, QR export, log all. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListTest {
    /**
     * One shared store for all tests, so every test starts by dropping its contents.
     */
    private static final DiscoverCodeListHelper codes = DiscoverCodeListHelper.INSTANCE;

    @Before
    public void emptyList() {
        codes.dropAll();
    }

    private static DiscoverCodesActivity open() {
        DiscoverCodesActivity activity = Robolectric.buildActivity(DiscoverCodesActivity.class).setup().get();
        // Idling lets the list load and the adapter fill before the test looks at rows.
        idle();
        return activity;
    }

    private static List<String> stored() {
        List<String> result = new ArrayList<>();
        // Keeps the store's order, which the tests rely on as oldest first.
        for (DiscoverCodeListHelper.Code code : codes.listCodes()) {
            result.add(code.getCode());
        }
        return result;
    }

    @Test
    public void listShowsSavedAndImportedCodesOldestFirstAndReloadsOnChange() {
        codes.saveCode("tb1new");
        // The entry goes through the import link format and back, so it is saved the way a scanned
        // import would be, with a date 1,000,000,000 ms after the epoch.
        List<CodeEntry> imported = CodeImporter.INSTANCE.decodeCodes(CodeImporter.INSTANCE.encodeCodes(
                Arrays.asList(new CodeEntry("TB2OLD", new Date(1_000_000_000L)))));
        for (CodeEntry entry : imported) {
            codes.save(new DiscoverCodeListHelper.Code(entry));
        }
        // The imported code comes first despite being saved second because its date is older; the
        // lower-case code is stored upper-cased.
        assertEquals(Arrays.asList("TB2OLD", "TB1NEW"), stored());

        DiscoverCodesActivity activity = open();
        RecyclerView list = laidOutList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("TB2OLD", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.codeText)).getText().toString());

        codes.saveCode("TB3ADD");
        // Saving while the screen is open reloads the list once the looper runs.
        idle();
        assertEquals(3, activity.getCodes().size());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeDeleteRemovesOneRowAndDeleteAllEmptiesTheListAfterConfirmation() {
        codes.saveCode("TB1AAA");
        codes.saveCode("TB2BBB");
        DiscoverCodesActivity activity = open();
        RecyclerView list = laidOutList(activity);

        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The swipe starts at x 400 and moves left in ten steps of 30 px every 10 ms, ending at x
        // 100, far enough to open the row.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 400 - 30 * i, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10, 0));
        assertTrue("row swiped open", ((SwipeLayout) row).isOpen());
        row.findViewById(R.id.code_delete_button).performClick();
        idle();
        // The first row was TB1AAA, saved first, so only TB2BBB remains.
        assertEquals(Arrays.asList("TB2BBB"), stored());
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.discover_code_list_menu_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the stored code in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, stored().size());

        shadowOf(activity).clickMenuItem(R.id.discover_code_list_menu_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stored().isEmpty());
        assertEquals(0, activity.getCodes().size());
        assertNotNull("empty placeholder", activity.getEmptyView());
    }

    private static int rowColour(View row) {
        // Takes the drawable the background shows for the row's current state; it must be a
        // GradientDrawable or the cast fails.
        return ((GradientDrawable) row.findViewById(R.id.container_layout).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void menuFollowsTheListAndSelectedRowsDrawApart() {
        DiscoverCodesActivity activity = open();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // With nothing stored the share action is disabled.
        assertFalse(menu.findItem(R.id.discover_code_list_menu_share).isEnabled());
        codes.saveCode("QW7734");
        codes.saveCode("LK9P2M");
        // Advances the main looper's clock by 100 ms so delayed menu updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(menu.findItem(R.id.discover_code_list_menu_share).isEnabled());
        assertTrue(menu.findItem(R.id.discover_code_list_menu_delete).isEnabled());

        // Rows are selected by their code string.
        activity.getSelectionTracker().select("QW7734");
        idle();
        RecyclerView list = laidOutList(activity);
        // The selected first row is drawn in a different colour from the unselected second.
        assertNotEquals(rowColour(list.getChildAt(0)), rowColour(list.getChildAt(1)));

        // Ends selection before clearing the store, so the emptied list is not left in action
        // mode.
        activity.getActionMode().finish();
        codes.dropAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(menu.findItem(R.id.discover_code_list_menu_show_qrcode).isEnabled());
    }

    @Test
    public void shareAndChangeLogDateStopAtTheUpgradeDialogWithoutPro() {
        codes.saveCodeAt("TB1AAA", new Date(1_000_000_000L));
        DiscoverCodesActivity activity = open();

        activity.shareCodes();
        idle();
        // Without the pro upgrade, sharing shows the upgrade dialog under this tag and starts
        // nothing.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("IAPAlertDialog") instanceof UpgradeDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.getSelectionTracker().select("TB1AAA");
        activity.changeLogDate();
        idle();
        // The date change is gated the same way, so the stored date is untouched.
        assertEquals(1_000_000_000L, codes.listCodes().get(0).getDate());
    }

    @Test
    public void logButtonOpensTheLogScreenWithTheCodes() {
        codes.saveCode("TB1AAA");
        codes.saveCode("TB2BBB");
        DiscoverCodesActivity activity = open();

        activity.findViewById(R.id.addCodeButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), started.getComponent().getClassName());
        // The codes go to the log screen as a parcelable list in stored order.
        List<CodeEntry> sent = started.getParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY");
        assertEquals(2, sent.size());
        assertEquals("TB1AAA", sent.get(0).getCode());
    }

    @Test
    public void qrExportDecodesBackToTheSameCodes() throws Exception {
        ArrayList<CodeEntry> sent = new ArrayList<>(Arrays.asList(
                new CodeEntry("TB1AAA", new Date(1_600_000_000_000L)), new CodeEntry("TB2BBB", new Date(1_700_000_000_000L))));
        Intent intent = new Intent().putParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY", sent);
        ExportAsQRCodeActivity activity = Robolectric.buildActivity(ExportAsQRCodeActivity.class, intent).setup().get();

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance values into black and white before the QR reader
        // decodes the text.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        // The link is the failure message, so a wrong prefix shows the whole decoded text.
        assertTrue(link, link.startsWith("tbscan://import?v=1&codes="));
        List<CodeEntry> back = CodeImporter.INSTANCE.decodeCodes(link);
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(sent.get(i).getCode(), back.get(i).getCode());
            // Dates must match to the millisecond after encoding into the link and decoding back.
            assertEquals(sent.get(i).getDate(), back.get(i).getDate());
        }
    }

    @Test
    public void importLinkWithMalformedPayloadGivesNoCodes() {
        // One entry announced with a 127-byte payload that the link does not hold.
        assertNull(CodeImporter.INSTANCE.decodeCodes("tbscan://import?v=1&codes=kcR_"));
        // A link without the codes parameter also gives null rather than an empty list.
        assertNull(CodeImporter.INSTANCE.decodeCodes("tbscan://import?v=1"));
    }
}
