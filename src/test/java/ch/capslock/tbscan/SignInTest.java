/*
 * Robolectric tests of the sign-in, sign-up, opted-out and login-help flows of LoginActivity, run
 * against the GeocachingStubServer that signedOut restarts through TestSupport.startServer before
 * each test and stopServer shuts after the class. The signIn helpers walk the whole OAuth path:
 * the login button starts LoginWebViewActivity for result, the authorize URL it loads is posted
 * with submitForm as a browser would, the redirect callback is handed to the web view client, and
 * the result is passed back to the login screen. Tests then run the main looper with idleUntil
 * until the screen finishes or shows a dialog, and check the tokens and profile stored in
 * AppSettings.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.base;
import static ch.capslock.tbscan.TestSupport.idleUntil;
import static ch.capslock.tbscan.TestSupport.submitForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.storage.AppSettings;
import geocaching.stub.GeocachingStubServer;

/** J10 sign in / sign up and J11 login help, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Stops the server once all tests of the class are done; each test restarts it in signedOut.
     */
    @AfterClass
    public static void stopServer() {
        GeocachingStubServer.stop();
    }

    @Before
    public void signedOut() throws Exception {
        TestSupport.startServer();
        // Clearing both tokens starts each test signed out, so a token from an earlier sign-in
        // cannot satisfy the checks.
        AppSettings.OAuthStore.INSTANCE.setAccessToken(null);
        AppSettings.OAuthStore.INSTANCE.setRefreshToken(null);
    }

    /**
     * Builds the WebResourceRequest that shouldOverrideUrlLoading receives for a main-frame
     * redirect to url; only the URL varies, and the request is always a GET without headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Sign-in button -> web page -> callback -> tokens -> user fetch; returns the login screen. */
    private static ActivityController<LoginActivity> signIn(String user, String password) throws Exception {
        return signIn(user, password, false);
    }

    /** The same; when rotated, the login screen is recreated as after a rotation before the web page's result comes in. */
    private static ActivityController<LoginActivity> signIn(String user, String password, boolean rotated) throws Exception {
        // setup() runs create, start and resume, so the screen's buttons are bound before the
        // click.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        LoginActivity.getBindingOf(login).primaryButton.performClick();
        // The web login is started for result with request code 401; receiveResult later finds
        // that code again through the same intent.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(401, started.requestCode);

        // The web screen is built from the intent the login screen started, as Android would
        // launch it.
        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, started.intent).setup().get();
        WebView webView = web.getBinding().webView;
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        // The authorize URL must point at the server's authorize endpoint and ask for an S256 PKCE
        // challenge; the URL itself is the failure message.
        assertTrue(authorizeUrl, authorizeUrl.startsWith(base + "/oauth/authorize?"));
        assertTrue(authorizeUrl.contains("code_challenge_method=S256"));
        // A correct form gets a redirect whose Location is the app's callback carrying the
        // authorization code, and submitForm returns that header.
        String callback = submitForm(authorizeUrl, "username=" + user + "&password=" + password);
        assertTrue(callback, callback.startsWith("tbscan://oauth-callback/geocaching?code="));

        // The web view client must claim the callback URL by returning true instead of loading it;
        // the tokens asserted below show that the code was then exchanged.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(callback)));
        // idleUntil runs the main looper until the web screen finishes, giving up after about a
        // thousand rounds.
        idleUntil(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertNotNull(AppSettings.OAuthStore.INSTANCE.getAccessToken());
        assertNotNull(AppSettings.OAuthStore.INSTANCE.getRefreshToken());

        // recreate() destroys the login screen and builds a new one from its saved state, as after
        // a rotation, so the result below reaches a fresh instance.
        if (rotated) {
            controller.recreate();
        }
        // controller.get() is the new instance after recreate(), and the result is matched to
        // request 401 through the started intent.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        return controller;
    }

    @Test
    public void signInStoresTokensAndProfileAndCloses() throws Exception {
        LoginActivity login = signIn("alice", "alice-secret").get();
        // Once the screen has finished, the profile fetched for the signed-in user must be stored
        // in AppSettings.
        idleUntil(login::isFinishing);
        assertEquals("alice", AppSettings.UserProfile.INSTANCE.getUserName());
        assertEquals("PR1ALICE", AppSettings.UserProfile.INSTANCE.getReferenceCode());
        assertEquals(1234, AppSettings.UserProfile.INSTANCE.getFindCount());

        // A login screen recreated during the web login keeps the new token and closes as well.
        LoginActivity rotated = signIn("bob", "bob-secret", true).get();
        // The second sign-in must replace the stored profile even though the screen it returns to
        // was recreated.
        idleUntil(rotated::isFinishing);
        assertEquals("bob", AppSettings.UserProfile.INSTANCE.getUserName());
    }

    @Test
    public void wrongPasswordGivesNoCallback() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivity.getBindingOf(login).primaryButton.performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
        // With a wrong password the server sends no redirect, so there is no Location header and
        // submitForm returns null.
        assertNull(submitForm(shadowOf(web.getBinding().webView).getLastLoadedUrl(), "username=alice&password=nope"));
    }

    @Test
    public void signUpOpensTheRegisterPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up button starts the same web screen with the same request code, but it loads
        // the register page instead of the authorize URL.
        LoginActivity.getBindingOf(login).secondaryButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(401, started.requestCode);
        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, started.intent).setup().get();
        assertEquals(base + "/account/register", shadowOf(web.getBinding().webView).getLastLoadedUrl());
    }

    @Test
    public void optedOutUserGetsTheDialogUntilSharingIsAllowed() throws Exception {
        // This seeded user has not allowed sharing, so after sign-in the login screen stays open
        // and shows the dialog instead of finishing.
        ActivityController<LoginActivity> controller = signIn("carol", "carol-secret");
        LoginActivity login = controller.get();
        idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("OptedOutUserDialog") != null);
        assertFalse(login.isFinishing());
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("OptedOutUserDialog");

        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(base + "/account/settings/authorizations", page.getStringExtra("URL_EXTRA_KEY"));
        // Posting the form with share=yes grants sharing on the server, as the user would on that
        // page; its redirect is not needed.
        submitForm(page.getStringExtra("URL_EXTRA_KEY"), "username=carol&password=carol-secret&share=yes");

        // Pausing and resuming makes the screen check again, and the dialog must then go away.
        controller.pause().resume();
        idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("OptedOutUserDialog") == null);
    }

    @Test
    public void loginHelpMailsTheLogFile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login-help button starts a chooser that wraps a send intent, read back from
        // EXTRA_INTENT.
        LoginActivity.getBindingOf(login).loginButton.performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Login Help"));
        // The log goes as an EXTRA_STREAM content URI of the app's FileProvider; its last path
        // segment names a file in the external cache directory, which readAllBytes requires to
        // exist and which must not be empty.
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ch.capslock.tbscan.fileprovider", attachment.getAuthority());
        File file = new File(login.getExternalCacheDir(), attachment.getLastPathSegment());
        assertTrue(file.getName().startsWith("tbscan_log_"));
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).isEmpty());
    }
}
