/*
 * Robolectric tests of TrackableInfoActivity, LogsActivity and WebViewActivity against the
 * GeocachingStubServer, which signedIn restarts before each test and then signs a seeded user in
 * to through TestSupport.signIn. Screens are built from intents carrying a trackable code or a
 * TBInfo, and tests wait with waitFor, which advances the main looper close to real time, for
 * network results to appear in the views. Button clicks are checked through the intents the
 * screens start, read back in order with getNextStartedActivity. One test stops the server part
 * way through to check the offline layouts, and stopServer stops it again after the class.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.await;
import static ch.capslock.tbscan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbkit.data.TBLog;
import ch.capslock.tbscan.databinding.ActivityTrackableInfoBinding;
import common.Result;
import geocaching.stub.GeocachingStubServer;
import model.ScanMode;
import preferences.ScanModeStore;
import trackable.api.ApiException;
import trackable.api.GeocacheApi;

/** J16 trackable info, J17 logs list and J25 web page screen against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrackableInfoTest {

    @Before
    public void signedIn() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("alice");
    }

    @AfterClass
    public static void stopServer() {
        GeocachingStubServer.stop();
    }

    @SuppressWarnings("unchecked")
    static TBInfo fetch(String code) throws InterruptedException {
        return (TBInfo) ((Result.Success) await(h -> GeocacheApi.INSTANCE.fetchTrackable(code, true, h))).getValue();
    }

    private static TrackableInfoActivity openInfo(String code) {
        Intent intent = new Intent().putExtra("INTENT_EXTRA_TB_CODE_KEY", code);
        return Robolectric.buildActivity(TrackableInfoActivity.class, intent).setup().get();
    }

    private static ActivityTrackableInfoBinding binding(TrackableInfoActivity activity) {
        // Binds the generated view binding to the layout's root, the first child of
        // android.R.id.content, so views can be reached by field.
        return ActivityTrackableInfoBinding.bind(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static String text(View view) {
        // Casts to TextView, so passing any other kind of view throws.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void knownCodeShowsItsFieldsAndItsButtonsOpenLogsWebPageAndLogTypes() throws Exception {
        // LOG mode is stored before the screen is built, so the add-log button is shown.
        ScanModeStore.setScanMode(RuntimeEnvironment.getApplication(), ScanMode.LOG);
        TrackableInfoActivity activity = openInfo("ZX81AB");
        // Tapped while the trackable is still being fetched, the logs button opens the logs screen.
        binding(activity).contentBinding.logsButton.performClick();
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // waitFor polls up to 1500 rounds of a 10 ms sleep plus 10 ms of looper time, about
        // fifteen seconds, until the fetched info is set.
        waitFor(() -> activity.getTbInfo() != null);
        // The binding is taken again after the fetch, from the views that now show the fields.
        ActivityTrackableInfoBinding b = binding(activity);
        assertEquals("Rusty the Racing Snail", text(b.detailText));
        assertEquals("ZX81AB", text(b.collapsedTitleTextView));
        assertTrue(text(b.nameText), text(b.nameText).contains("alice"));
        assertTrue(text(b.contentBinding.goalText).contains("Visit every canton"));
        assertTrue(text(b.contentBinding.descriptionText).contains("tin snail"));
        assertEquals("bob", text(b.contentBinding.ownerNameText));
        // The counts are formatted with the same string resources the screen uses, so the check
        // does not depend on their wording.
        assertEquals(activity.getString(R.string.found_num, 56L), text(b.contentBinding.foundCountText));
        assertEquals(activity.getString(R.string.hidden_num, 0L), text(b.contentBinding.hiddenCountText));
        // No last-found text is shown for this trackable, so that view is gone.
        assertEquals(View.GONE, b.contentBinding.lastFoundText.getVisibility());
        assertEquals(View.VISIBLE, b.fab.getVisibility());
        // The photo loads asynchronously, so the test waits until the image view has a drawable.
        waitFor(() -> b.contentBinding.contentPhoto.getDrawable() != null);

        // Now that the info is there, the logs button passes the code and the two fetched logs to
        // the logs screen.
        b.contentBinding.logsButton.performClick();
        Intent logs = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), logs.getComponent().getClassName());
        assertEquals("ZX81AB", logs.getStringExtra("INTENT_EXTRA_TBCODE_KEY"));
        assertEquals(2, logs.getParcelableArrayListExtra("INTENT_EXTRA_LOGS_KEY").size());

        b.contentBinding.openWebButton.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web button passes the trackable's page on the geocaching website, built from its
        // code.
        assertEquals("https://www.geocaching.com/track/details.aspx?tracker=ZX81AB", web.getStringExtra("URL_EXTRA_KEY"));

        // The add-log button hands the whole TBInfo to SelectLogTypeActivity as a parcelable.
        b.fab.performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectLogTypeActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("Rusty the Racing Snail", ((TBInfo) select.getParcelableExtra("INTENT_EXTRA_TB_INFO_KEY")).getName());

        // In DISCOVER mode the add-log button is hidden; a given info is shown without a fetch.
        ScanModeStore.setScanMode(RuntimeEnvironment.getApplication(), ScanMode.DISCOVER);
        // The TBInfo fetched by the first screen is passed in, so the second screen shows it right
        // after setup, without waitFor.
        Intent given = new Intent().putExtra("INTENT_EXTRA_TB_INFO_KEY", activity.getTbInfo());
        TrackableInfoActivity second = Robolectric.buildActivity(TrackableInfoActivity.class, given).setup().get();
        assertEquals("Rusty the Racing Snail", text(binding(second).detailText));
        assertEquals(View.GONE, binding(second).fab.getVisibility());
    }

    @Test
    public void unknownCodeShowsNotFoundAndOfflineShowsTheErrorLayout() throws Exception {
        Intent intent = new Intent().putExtra("INTENT_EXTRA_TB_CODE_KEY", "NOPE99");
        ActivityController<TrackableInfoActivity> controller = Robolectric.buildActivity(TrackableInfoActivity.class, intent).setup();
        TrackableInfoActivity missing = controller.get();
        // The seeded server does not know this code, so the screen ends up showing the not-found
        // text.
        waitFor(() -> missing.findViewById(R.id.notFoundText) != null);
        assertEquals(missing.getString(R.string.trackable_not_found), text(missing.findViewById(R.id.notFoundText)));
        // The saved state, the error included, goes through a Parcel as Android keeps it.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Writing the bundle to a Parcel and reading it back from position 0 forces the saved
        // error through real parceling, so an error that cannot be parceled fails here instead of
        // passing in memory.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The restored screen is built from the read bundle with the test's class loader so the
        // app's classes in it can be resolved; its error must keep the NOT_FOUND code and the
        // message.
        ApiException restored = Robolectric.buildActivity(TrackableInfoActivity.class, intent)
                .setup(parcel.readBundle(getClass().getClassLoader())).get().getTbInfoError();
        assertEquals(ApiException.ErrorCode.NOT_FOUND, restored.getErrorCode());
        assertEquals(missing.getTbInfoError().getMessage(), restored.getMessage());

        // With the server stopped the fetch fails, so the info screen shows its error layout and
        // stays open instead of finishing.
        GeocachingStubServer.stop();
        TrackableInfoActivity offline = openInfo("ZX81AB");
        waitFor(() -> offline.findViewById(R.id.errorText) != null);
        assertFalse(offline.isFinishing());

        // The logs screen cannot fetch either and shows its placeholder text.
        LogsActivity logs = Robolectric.buildActivity(LogsActivity.class,
                new Intent().putExtra("INTENT_EXTRA_TBCODE_KEY", "ZX81AB")).setup().get();
        waitFor(() -> logs.findViewById(R.id.placeholderText) != null);
    }

    @Test
    public void logsListShowsAuthorTypeTextAndAvatarOfEachLog() throws Exception {
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class,
                new Intent().putExtra("INTENT_EXTRA_TBCODE_KEY", "ZX81AB")).setup().get();
        // Waits until both seeded logs have been fetched.
        waitFor(() -> activity.getLogs().size() == 2);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, activity.<View>findViewById(R.id.progress_bar).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TBLog log = activity.getLogs().get(i);
            // Rows are created and bound directly through the adapter with view type 0, so the
            // check does not depend on layout putting rows on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals(log.getLogType().getLabel(activity), text(row.findViewById(R.id.subtitle)));
            assertEquals(log.getSearchText(), text(row.findViewById(R.id.badge)));
            // Title and badge are joined as author and text so the rows can be compared whatever
            // order the logs come in.
            rows.add(text(row.findViewById(R.id.title)) + ": " + text(row.findViewById(R.id.badge)));
        }
        assertTrue(rows.toString(), rows.contains("bob: Starting its journey from Bern."));
        assertTrue(rows.toString(), rows.contains("alice: Grabbed it at an event."));
        // Two authors: two avatars, each log pointing at its author's one.
        waitFor(() -> activity.getAvatars().size() == 2 && !activity.getAvatars().contains(null));
        // Two avatar URLs, one for each distinct author.
        assertEquals(2, activity.getAvatarURLs().size());
    }

    @Test
    public void webViewTitleIsTheHostAndBackFollowsTheBackType() {
        String url = "https://www.geocaching.com/track/details.aspx?tracker=ZX81AB";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL_EXTRA_KEY", url)).setup().get();
        // The URL passed in URL_EXTRA_KEY is loaded, and its host becomes the action bar title.
        assertEquals("www.geocaching.com", activity.getSupportActionBar().getTitle().toString());
        WebView webView = activity.getBinding().webView;
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        // The title follows each page that starts loading.
        shadow.getWebViewClient().onPageStarted(webView, "https://example.org/page", null);
        assertEquals("example.org", activity.getSupportActionBar().getTitle().toString());

        // The reload menu item reloads the web view exactly once.
        shadowOf(activity).clickMenuItem(R.id.reload);
        assertEquals(1, shadow.getReloadInvocations());

        // WEB_VIEW (default): back walks the page history first.
        shadow.setCanGoBack(true);
        // With page history available, back goes one page back and the screen stays open.
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // ACTIVITY: back leaves at once.
        WebViewActivity leaving = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("URL_EXTRA_KEY", url)
                .putExtra("BACK_TYPE_KEY", WebViewActivity.BackType.ACTIVITY.ordinal())).setup().get();
        // The back type was passed as the enum's ordinal in BACK_TYPE_KEY; even with history
        // available, ACTIVITY must finish without going back.
        shadowOf(leaving.getBinding().webView).setCanGoBack(true);
        leaving.onBackPressed();
        assertEquals(0, shadowOf(leaving.getBinding().webView).getGoBackInvocations());
        assertTrue(leaving.isFinishing());
    }
}
