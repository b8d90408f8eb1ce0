/*
 * Tests the main screen and several screens reached from it under Robolectric, against a local
 * HTTP server started once for the class. Before each test the sign-in flag, both tokens and the
 * activated licence keys are cleared. The update-screen state is set to two displays of VERSION,
 * so the update screen stays out of the way unless a test changes it. Tests that need a user sign
 * in through the server's authorization and token endpoints with a PKCE pair and store the tokens
 * where the app reads them. They then launch MainActivity with a chosen intent and inspect the
 * next started activity, fragment tags, drawer views and stored settings.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.idleUntil;
import static ch.capslock.tbscan.TestSupport.postForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.auth.CodeImporter;
import app.dialogs.UpgradeDialog;
import app.license.DeviceCheck;
import app.license.LicenseManager;
import app.storage.AppSettings;
import ch.capslock.tbkit.data.TBInfo;
import geocaching.stub.GeocachingStubServer;
import model.ScanMode;
import preferences.ScanModeStore;

/** J1-J9 (main screen, links, drawer, update screen), J21 inventory and J24 statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal the version the app reports, because the update test expects checkForUpdate to
     * write it back as the last version.
     */
    private static final String VERSION = "3.5.2";

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        GeocachingStubServer.stop();
    }

    @Before
    public void freshState() {
        // Clears the flag that otherwise stops openLoginIfNeeded from starting the sign-in screen
        // a second time.
        LoginActivity.Companion.setActive(false);
        AppSettings.OAuthStore.INSTANCE.setAccessToken(null);
        AppSettings.OAuthStore.INSTANCE.setRefreshToken(null);
        AppSettings.UpdateState.INSTANCE.setActivatedLicenceKeys(new java.util.HashSet<String>());
        // The update screen was shown twice for this version already.
        AppSettings.UpdateState.INSTANCE.setLastAppVersion(VERSION);
        AppSettings.UpdateState.INSTANCE.setUpdateActivityNumDisplayed(2);
    }

    /** Signs in at the stand-in server as the app's sign-in does (PKCE code, then token) and stores the tokens. */
    private static void signIn(String user, String password) throws Exception {
        // The challenge is the unpadded URL-safe Base64 of the SHA-256 of the ASCII verifier,
        // matching method S256. The authorize call redirects with the code in its Location query,
        // and the token call proves it with the same verifier.
        String verifier = "verifier-of-the-main-activity-test-0123456789";
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String redirect = "tbscan://oauth-callback/geocaching";
        String location = postForm("/oauth/authorize", "response_type=code&client_id=tbscan-local&redirect_uri=" + enc(redirect)
                + "&code_challenge=" + challenge + "&code_challenge_method=S256&username=" + user + "&password=" + password).getHeaderField("Location");
        String code = Uri.parse(location).getQueryParameter("code");
        String body = new String(postForm("/oauth/token", "grant_type=authorization_code&code=" + code + "&code_verifier=" + verifier
                + "&redirect_uri=" + enc(redirect) + "&client_id=tbscan-local&client_secret=tbscan-local-secret").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The token fields are extracted by regex, not a JSON parser; (?s) lets .* span line
        // breaks. If a field is missing, replaceAll leaves the body unchanged and the whole body
        // would be stored as the token.
        AppSettings.OAuthStore.INSTANCE.setAccessToken(body.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1"));
        AppSettings.OAuthStore.INSTANCE.setRefreshToken(body.replaceAll("(?s).*\"refresh_token\"\\s*:\\s*\"([^\"]+)\".*", "$1"));
    }

    private static String enc(String s) throws Exception {
        // Form values such as the redirect URI are percent-encoded so their ':' and '/' survive
        // the form body.
        return URLEncoder.encode(s, "UTF-8");
    }

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Class<?> nextStarted(MainActivity main) throws ClassNotFoundException {
        // Fails if nothing was started; otherwise the intent is consumed and the class it targets
        // is returned for comparison.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return Class.forName(next.getComponent().getClassName());
    }

    // --- J1, J9 launch ---------------------------------------------------------------------------

    @Test
    public void launchWithoutTokenOpensLoginOnceAndDropsTheLink() throws Exception {
        // No token is stored, so launching opens sign-in even though the intent is an activation
        // link.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tbscan://activate#abc")));
        assertEquals(LoginActivity.class, nextStarted(main));
        assertTrue(LoginActivity.Companion.getActive());
        // The active flag set by the first start makes this call start nothing more.
        main.openLoginIfNeeded();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The link's key was dropped, not stored for later.
        assertTrue(AppSettings.UpdateState.INSTANCE.getActivatedLicenceKeys().isEmpty());
    }

    @Test
    public void launchWithTokenShowsTheFetchedUserInTheDrawerHeader() throws Exception {
        signIn("alice", "alice-secret");
        // Preset to another name so the header can only show "alice" once the profile fetched from
        // the server has arrived; idleUntil waits for both that name and the avatar.
        AppSettings.UserProfile.INSTANCE.setUserName("someone");
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        TextView name = main.findViewById(R.id.header_first_text_view);
        TextView finds = main.findViewById(R.id.header_second_text_view);
        android.widget.ImageView avatar = main.findViewById(R.id.rounded_image_view);
        idleUntil(() -> name.getText().toString().equals("alice") && avatar.getDrawable() != null);
        assertEquals("1234 trackables found", finds.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void optedOutUserGetsTheAuthorizationDialogOnResume() throws Exception {
        // This account is opted out on the server, and the dialog appears once the fetched profile
        // is handled.
        signIn("carol", "carol-secret");
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("OptedOutUserDialog") != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // --- J2, J3, J4 scan buttons and shared image ---------------------------------------------------

    @Test
    public void buttonsAndSharedImageOpenTheCameraInTheirMode() throws Exception {
        signIn("alice", "alice-secret");
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.log_button).performClick();
        assertEquals(CameraActivity.class, nextStarted(main));
        // Each scan button stores its mode before starting the camera.
        assertEquals(ScanMode.LOG, ScanModeStore.getMode(main));
        main.findViewById(R.id.discover_button).performClick();
        assertEquals(CameraActivity.class, nextStarted(main));
        assertEquals(ScanMode.DISCOVER, ScanModeStore.getMode(main));

        ScanModeStore.setScanMode(main, ScanMode.LOG);
        Uri image = Uri.parse("content://media/external/images/1");
        // A shared image is forwarded to the camera with its stream, and the stored mode becomes
        // DISCOVER even though it was LOG just before.
        main.handleIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(image, camera.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(ScanMode.DISCOVER, ScanModeStore.getMode(main));
        // The same stream with a text type starts nothing, so only image shares reach the camera.
        main.handleIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, image));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // --- J5, J6 links -----------------------------------------------------------------------------

    @Test
    public void activateLinkStoresTheKeyButTheLicenceDecides() throws Exception {
        signIn("alice", "alice-secret");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tbscan://activate#ABCDEF0123456789ABCD")));
        // The key from the link fragment is stored in lower case ("ABCDEF0123456789ABCD" becomes
        // "abcdef0123456789abcd"), yet storing it does not activate the licence.
        assertTrue(AppSettings.UpdateState.INSTANCE.getActivatedLicenceKeys().contains("abcdef0123456789abcd"));
        assertFalse(LicenseManager.INSTANCE.isActivated());
        assertFalse(DeviceCheck.INSTANCE.isEmulator());
    }

    @Test
    public void importLinksWithoutProShowTheUpgradeDialog() throws Exception {
        signIn("alice", "alice-secret");
        // Builds a real import link and confirms it decodes back to one entry, so the dialog below
        // is not caused by a broken link.
        String good = CodeImporter.INSTANCE.encodeCodes(java.util.List.of(new model.CodeEntry("TB1234", new Date())));
        assertEquals(1, CodeImporter.INSTANCE.decodeCodes(good).size());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(good))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("IAPAlertDialog"));
        // Recreated by the framework, as after a rotation, the dialog keeps its feature's texts.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        UpgradeDialog restored = (UpgradeDialog) main.getSupportFragmentManager().getFragments().get(0);
        TextView title = restored.getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(UpgradeDialog.FeatureType.IMPORT.getTitle(main), title.getText().toString());

        String broken = "tbscan://import?v=1&codes=%21%21not-msgpack";
        // An import link whose codes cannot be decoded still gets the upgrade dialog.
        assertNull(CodeImporter.INSTANCE.decodeCodes(broken));
        MainActivity second = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(broken)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("IAPAlertDialog"));
    }

    // --- J7 drawer ----------------------------------------------------------------------------------

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("alice", "alice-secret");
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // Map.of has no fixed iteration order, but each item is checked on its own, so the order
        // does not matter.
        Map<Integer, Class<?>> items = Map.of(R.id.nav_settings, SettingsActivity.class, R.id.nav_login, LoginActivity.class,
                R.id.nav_inventory, InventoryActivity.class, R.id.nav_upgrade, UpgradeActivity.class,
                R.id.nav_statistics, StatisticsActivity.class);
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            // Each item must report the selection as handled and start exactly its own screen.
            assertTrue(main.onNavigationItemSelected(nav.getMenu().findItem(item.getKey())));
            assertEquals(item.getValue(), nextStarted(main));
        }
    }

    // --- J8 update screen ---------------------------------------------------------------------------

    @Test
    public void updateScreenShowsAtMostTwicePerVersionTwelveHoursApart() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // Without a token the launch started sign-in; that intent is consumed so later checks see
        // only the update screen.
        shadowOf(main).getNextStartedActivity();
        AppSettings.UpdateState state = AppSettings.UpdateState.INSTANCE;
        state.setLastAppVersion("3.4.0");
        // A differing last version alone is not enough; with no token the check refuses.
        assertFalse("no token", main.checkForUpdate());

        signIn("alice", "alice-secret");
        assertTrue("new version", main.checkForUpdate());
        assertEquals(VERSION, state.getLastAppVersion());
        assertEquals(1, state.getUpdateActivityNumDisplayed());
        // The update screen is started after a short delay, so the looper is advanced by 300 ms
        // before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(UpdateActivity.class, nextStarted(main));

        // Shown once, and less than 12 hours ago, so it is refused.
        assertFalse("within 12 h", main.checkForUpdate());
        // 43200000 ms is 12 h; one second more than that makes the second display due, which
        // raises the count to 2.
        state.setUpdateActivityLastDisplayed(new Date().getTime() - 43200000L - 1000);
        assertTrue("12 h later", main.checkForUpdate());
        assertEquals(2, state.getUpdateActivityNumDisplayed());
        // Even ten times 12 h later, a third display is refused because the count has reached two.
        state.setUpdateActivityLastDisplayed(new Date().getTime() - 10 * 43200000L);
        assertFalse("third time", main.checkForUpdate());
        assertFalse(UpdateActivity.Companion.shouldShow());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The update screen loads its page as HTML data, and that page contains "What".
        assertTrue(shadowOf((android.webkit.WebView) update.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("What"));
    }

    // --- J24 statistics -----------------------------------------------------------------------------

    @Test
    public void statisticsShowTheCountsAndReset() {
        AppSettings.UsageStatistics statistics = AppSettings.UsageStatistics.INSTANCE;
        // Counters persist across tests, so they are reset before counting five scans and one log.
        statistics.resetStatistics();
        for (int i = 0; i < 5; i++) {
            statistics.incrementNumberOfScans();
        }
        statistics.incrementNumberOfLogs();
        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals("5", ((TextView) screen.findViewById(R.id.value_text)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.value_view)).getText().toString());
        // The footer shows since when the counts run.
        assertTrue(((TextView) screen.findViewById(R.id.footer_text)).getText().toString().startsWith("Since "));

        // Reset zeroes both the stored counters and the numbers already on screen without
        // reopening it.
        screen.findViewById(R.id.reset_button).performClick();
        assertEquals(0, statistics.getNumberOfScans());
        assertEquals(0, statistics.getNumberOfLogs());
        assertEquals("0", ((TextView) screen.findViewById(R.id.value_text)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.value_view)).getText().toString());
    }

    // --- J21 inventory ------------------------------------------------------------------------------

    @Test
    public void inventoryListsTheHeldTrackablesAndOpensOne() throws Exception {
        signIn("bob", "bob-secret");
        InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The inventory is loaded from the server asynchronously; the signed-in user holds two
        // trackables.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // An explicit measure and layout make the RecyclerView create and bind view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Locked Lenny", ((TextView) first.itemView.findViewById(R.id.inventory_first_text_view)).getText().toString());
        assertEquals("HH5550", ((TextView) first.itemView.findViewById(R.id.inventory_second_text_view)).getText().toString());
        first.itemView.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackableInfoActivity.class.getName(), info.getComponent().getClassName());
        // The tapped row's TBInfo is passed to the info screen.
        assertEquals("Locked Lenny", ((TBInfo) info.getParcelableExtra("INTENT_EXTRA_TB_INFO_KEY")).getName());
        // Opened from the inventory, the info screen offers to log.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(TrackableInfoActivity.class, info).setup().get().findViewById(R.id.fab).getVisibility());
    }
}
