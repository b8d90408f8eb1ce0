/*
 * Tests the log-type chooser and the log editor end to end under Robolectric, against a local HTTP
 * server that TestSupport starts, with a user signed in before each test. Helpers start
 * SelectLogTypeActivity with a TBInfo fetched from that server and bind to its layout. They open a
 * LogActivity from the intent the chooser fires, then drive the send menu item until that screen
 * finishes. Posted logs are checked by fetching the trackable again and flattening its logs to
 * "user TYPE: text" strings, and the raw JSON is read for the image description. The cached draft
 * text and the log counter in AppSettings are shared state that the assertions read before and
 * after each post.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.waitFor;
import static ch.capslock.tbscan.TrackableInfoTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.dialogs.UpgradeDialog;
import app.storage.AppSettings;
import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbkit.data.TBLog;
import ch.capslock.tbkit.data.TBLogType;
import ch.capslock.tbscan.databinding.ActivitySelectLogTypeBinding;
import geocaching.stub.GeocachingStubServer;
import model.CodeEntry;

/** J18 select log type and J19 posting a log against the local stand-in server, signed in as alice. */
@RunWith(RobolectricTestRunner.class)
public class LogPostingTest {

    /**
     * Runs before every test, so fetches and posts always carry a fresh token; the reference code
     * stored in the profile identifies the signed-in user, which the "owned by" and "held by"
     * cases below depend on.
     */
    @Before
    public void signedInAsAlice() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("alice");
        AppSettings.UserProfile.INSTANCE.setReferenceCode("PR1ALICE");
    }

    /**
     * Runs once after all tests, so the server is stopped only at the end of the class and not
     * between tests.
     */
    @AfterClass
    public static void stopServer() {
        GeocachingStubServer.stop();
    }

    /**
     * setup() runs the whole create, start and resume lifecycle, so the option views are bound and
     * their states applied before the test reads them.
     */
    private static SelectLogTypeActivity select(TBInfo info) {
        return Robolectric.buildActivity(SelectLogTypeActivity.class,
                new Intent().putExtra("INTENT_EXTRA_TB_INFO_KEY", info)).setup().get();
    }

    private static ActivitySelectLogTypeBinding binding(Activity activity) {
        // The first child of the content frame is the root of the inflated chooser layout; binding
        // to it gives typed access to the options and labels without the activity exposing its own
        // binding.
        return ActivitySelectLogTypeBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static LogActivity openLog(Intent intent) {
        // Checked before building, so a chooser that starts the wrong screen fails here with a
        // clear message and not later on a missing view.
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LogActivity.class, intent).setup().get();
    }

    /** Writes the text, sends, and waits for the screen to close with RESULT_OK. */
    private static void send(LogActivity activity, String text) throws InterruptedException {
        activity.<EditText>findViewById(R.id.logEditor).setText(text);
        assertEquals(text, AppSettings.UpdateState.LogCache.INSTANCE.getCachedLogText());
        shadowOf(activity).clickMenuItem(R.id.action_log_send);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", AppSettings.UpdateState.LogCache.INSTANCE.getCachedLogText());
    }

    /**
     * Refetches from the server, so the list reflects what was stored remotely. Each entry reads
     * like "alice DISCOVER: Seen at the museum.", with the log type printed by name, which is the
     * form the tests look for.
     */
    private static List<String> logsOf(String code) throws InterruptedException {
        List<String> result = new ArrayList<>();
        for (TBLog log : fetch(code).getTrackableLogs()) {
            result.add(log.getOwner().getUsername() + " " + log.getLogType() + ": " + log.getSearchText());
        }
        return result;
    }

    private static boolean upgradeDialogShown(SelectLogTypeActivity activity) {
        // Fragment transactions started by a click commit on a later loop pass; without idling, a
        // dialog that is about to be shown would not be found yet. Returns false when the tag is
        // absent or the dialog was dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("IAPAlertDialog");
        return dialog instanceof UpgradeDialog;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void discoverLogAndNoteArePostedAndSeenByTheServer() throws Exception {
        // Read first so the final check is relative and holds no matter how many logs earlier
        // tests counted.
        int logsBefore = AppSettings.UsageStatistics.INSTANCE.getNumberOfLogs();
        // Owned by carol, held by bob.
        SelectLogTypeActivity activity = select(fetch("LK9P2M"));
        ActivitySelectLogTypeBinding b = binding(activity);
        // isSelected marks an option that cannot be chosen (the next test shows a selected option
        // starting nothing); here discover is open, and because someone else holds the trackable
        // the third option reads as grab from holder.
        assertFalse(b.firstOption.isSelected());
        assertEquals(activity.getString(R.string.select_log_type_grab_from_holder), b.thirdOptionLabel.getText().toString());

        b.firstOption.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // screens started after it.
        Intent discover = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBLogType.DISCOVER.getCode(), discover.getIntExtra("INTENT_EXTRA_LOG_TYPE_KEY", 0));
        ArrayList<CodeEntry> codes = discover.getParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY");
        assertEquals("LK9P2M", codes.get(0).getCode());
        LogActivity log = openLog(discover);
        // A picked template goes in at the cursor.
        shadowOf(log).clickMenuItem(R.id.action_log_templates);
        // The template picker is never really run; receiveResult feeds its result back as if the
        // user had picked "TFTC" in it.
        Intent templates = shadowOf(log).getNextStartedActivity();
        shadowOf(log).receiveResult(templates, Activity.RESULT_OK,
                new Intent().putExtra("INTENT_EXTRA_LOG_TEMPLATE_KEY", "TFTC"));
        // The editor was empty, so inserting at the cursor leaves exactly the template text; send
        // then overwrites it with the log text.
        assertEquals("TFTC", log.<EditText>findViewById(R.id.logEditor).getText().toString());
        send(log, "Seen at the museum.");

        // The chooser stays open while a log screen runs, so the same binding is reused for the
        // note option.
        b.fourthOption.performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBLogType.WRITE_NOTE.getCode(), note.getIntExtra("INTENT_EXTRA_LOG_TYPE_KEY", 0));
        LogActivity noteLog = openLog(note);
        // A picked image goes with the note.
        shadowOf(noteLog).clickMenuItem(R.id.action_log_image);
        Intent pick = shadowOf(noteLog).getNextStartedActivity();
        Uri photo = Uri.parse("content://photos/snail.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 16x16 PNG is encoded so the bytes the content resolver returns for the URI can be
        // decoded as an image; the pick result carries only the URI as its data.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(noteLog.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(noteLog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        send(noteLog, "Just a note.");

        List<String> logs = logsOf("LK9P2M");
        // Passing the list as the message shows every log the server holds when the check fails.
        assertTrue(logs.toString(), logs.contains("alice DISCOVER: Seen at the museum."));
        assertTrue(logs.toString(), logs.contains("alice WRITE_NOTE: Just a note."));
        // Exactly two more, one for each successful send.
        assertEquals(logsBefore + 2, AppSettings.UsageStatistics.INSTANCE.getNumberOfLogs());
        // The image is not part of the flattened log strings, so the raw JSON is searched for the
        // description; polling allows for the image reaching the server after the log screen has
        // closed.
        waitFor(() -> serverJson("LK9P2M").contains("\"description\":\"" + activity.getString(R.string.log_image_description)));
    }

    /** The trackable with its logs as the server gives it out. */
    private static String serverJson(String code) {
        // The expand parameter asks for the trackable's logs in the same response, sent with the
        // stored bearer token. IOException is turned into an AssertionError because this runs
        // inside a waitFor lambda, which cannot throw checked exceptions, and any failure must
        // fail the test.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.base + "/v1.0/trackables/" + code + "?expand=trackablelogs:30").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + AppSettings.OAuthStore.INSTANCE.getAccessToken());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void retrieveAndGrabStopAtTheUpgradeDialogWithoutPro() throws Exception {
        // Owned by alice, in geocache GC7XYZ1, no holder: no discover, retrieve and grab are pro.
        SelectLogTypeActivity activity = select(fetch("QW7734"));
        ActivitySelectLogTypeBinding b = binding(activity);
        // This trackable is owned by the signed-in user, so discover is unavailable, and a click
        // on it starts nothing.
        assertTrue(b.firstOption.isSelected());
        b.firstOption.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(b.secondOption.isSelected());
        b.secondOption.performClick();
        assertTrue(upgradeDialogShown(activity));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IAPAlertDialog")).dismiss();
        assertFalse(upgradeDialogShown(activity));

        assertFalse(b.thirdOption.isSelected());
        b.thirdOption.performClick();
        assertTrue(upgradeDialogShown(activity));
        // Even after the dialog, no log screen was started behind it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void heldOutsideTheCollectionRetrieveBecomesDropOffWhichNeedsAGeocache() throws Exception {
        // Held by alice outside her collection: retrieve turns into drop off (still pro).
        SelectLogTypeActivity activity = select(fetch("ZX81AB"));
        ActivitySelectLogTypeBinding b = binding(activity);
        assertFalse(b.secondOption.isSelected());
        // For this trackable the first option's label switches to the drop-off text and an icon is
        // set on the option.
        assertEquals(activity.getString(R.string.select_log_type_drop_off), b.firstOptionLabel.getText().toString());
        assertNotNull(b.optionIcon.getDrawable());
        assertTrue(b.thirdOption.isSelected());
        b.secondOption.performClick();
        assertTrue(upgradeDialogShown(activity));

        // Held by alice in her collection: neither retrieve nor grab.
        ActivitySelectLogTypeBinding inCollection = binding(select(fetch("CC1200")));
        assertTrue(inCollection.secondOption.isSelected());
        assertTrue(inCollection.thirdOption.isSelected());

        // The log screen asks for the geocache of a drop-off and posts nothing without it.
        ArrayList<CodeEntry> codes = new ArrayList<>();
        codes.add(new CodeEntry("ZX81AB", new java.util.Date()));
        // Opened directly with the DROPPED_OFF type, as the chooser cannot reach it without pro.
        LogActivity log = openLog(new Intent(activity, LogActivity.class)
                .putParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY", codes)
                .putExtra("INTENT_EXTRA_LOG_TYPE_KEY", TBLogType.DROPPED_OFF.getCode()));
        assertEquals(View.VISIBLE, log.findViewById(R.id.logLayout).getVisibility());
        log.<EditText>findViewById(R.id.logEditor).setText("Left it here.");
        shadowOf(log).clickMenuItem(R.id.action_log_send);
        // Sending without a geocache sets an error on the geocache input and keeps the screen
        // open.
        assertNotNull(log.<EditText>findViewById(R.id.logInput).getError());
        assertFalse(log.isFinishing());
        // The server still reports its two logs for this trackable, so nothing was posted.
        assertEquals(2, logsOf("ZX81AB").size());
    }
}
