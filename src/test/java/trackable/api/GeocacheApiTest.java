/*
 * Drives GeocacheApi, ApiRequest, ImageLoader and CodeImporter against a local HTTP server that
 * TestSupport starts before each test and that is stopped once, after the whole class. Each
 * asynchronous call goes through await, which hands the call a callback h and returns what reaches
 * it. The helpers value and error then assert that this was a Result.Success or a Result.Failure
 * and unwrap it. Most tests sign in as a named user first, because the server's answer depends on
 * who asks: alice's and dave's identical discover of LK9P2M end differently.
 */
package trackable.api;

import static ch.capslock.tbscan.TestSupport.await;
import static ch.capslock.tbscan.TestSupport.base;
import static ch.capslock.tbscan.TestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.ApiRequest;
import app.auth.CodeImporter;
import app.auth.ImageLoader;
import app.storage.AppSettings;
import ch.capslock.tbkit.data.TBCodeExists;
import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbkit.data.TBLogType;
import ch.capslock.tbscan.TestSupport;
import common.Result;
import encoding.Base64Url;
import geocaching.stub.GeocachingStubServer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import model.CodeEntry;

/** GeocacheApi's calls and error rules (J10, J12, J16, J19, J21) against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class GeocacheApiTest {

    @Before
    public void freshServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        GeocachingStubServer.stop();
    }

    // On failure the assertion message is the printed result, so a wrong outcome shows what
    // actually came back.
    private static Object value(Object result) {
        assertTrue(String.valueOf(result), result instanceof Result.Success);
        return ((Result.Success) result).getValue();
    }

    private static ApiException error(Object result) {
        assertTrue(String.valueOf(result), result instanceof Result.Failure);
        return ((Result.Failure) result).getError();
    }

    // The log text is always "Hello" and the date is the current time; both remaining optional
    // arguments are null, and a null gcCode leaves the cache code out.
    private static Object post(String code, String gcCode, TBLogType type) throws InterruptedException {
        return await(h -> GeocacheApi.INSTANCE.postTrackableLog(code, "Hello", new Date(), gcCode, type, null, null, h));
    }

    @Test
    public void fetchesTrackablesAndChecksCodes() throws Exception {
        // With no token stored, the fetch fails as NO_ACCESS_TOKEN; the sign-in that follows
        // serves the rest of the test.
        AppSettings.OAuthStore.INSTANCE.setAccessToken(null);
        assertEquals(ApiException.ErrorCode.NO_ACCESS_TOKEN, error(await(h -> GeocacheApi.INSTANCE.fetchTrackable("ZX81AB", false, h))).getErrorCode());
        signIn("alice");

        // The tracking number comes back exactly as asked, lower case included; this fetch, with
        // true as its second argument, is the only one that expects an icon.
        TBInfo info = (TBInfo) value(await(h -> GeocacheApi.INSTANCE.fetchTrackable("tb1a2b3", true, h)));
        assertEquals("Rusty the Racing Snail", info.getName());
        assertEquals("tb1a2b3", info.getTrackingNumber());
        assertNotNull(info.getIcon());
        assertEquals(ApiException.ErrorCode.NOT_FOUND, error(await(h -> GeocacheApi.INSTANCE.fetchTrackable("NOPE99", false, h))).getErrorCode());

        // checkTrackableCode succeeds even for an unknown code; the three codes cover activated,
        // existing but not activated, and not existing.
        TBCodeExists active = (TBCodeExists) value(await(h -> GeocacheApi.INSTANCE.checkTrackableCode("ZX81AB", h)));
        assertTrue(active.getExists() && active.getActivated());
        TBCodeExists inactive = (TBCodeExists) value(await(h -> GeocacheApi.INSTANCE.checkTrackableCode("NEW123", h)));
        assertTrue(inactive.getExists() && !inactive.getActivated());
        TBCodeExists unknown = (TBCodeExists) value(await(h -> GeocacheApi.INSTANCE.checkTrackableCode("NOPE99", h)));
        assertFalse(unknown.getExists());
    }

    @Test
    public void postsLogsWithTheirRules() throws Exception {
        signIn("alice");
        assertEquals(Boolean.TRUE, value(post("LK9P2M", null, TBLogType.DISCOVER)));
        // The holder cannot discover it; the API says 403, the app counts it as done.
        assertEquals(Boolean.TRUE, value(post("ZX81AB", null, TBLogType.DISCOVER)));
        // ZX81AB can be discovered, but a drop-off with no cache code is refused with
        // INVALID_ARGUMENTS.
        assertEquals(ApiException.ErrorCode.INVALID_ARGUMENTS, error(post("ZX81AB", null, TBLogType.DROPPED_OFF)).getErrorCode());
        // Retrieve without a cache code looks the cache up first.
        assertEquals(Boolean.TRUE, value(post("QW7734", null, TBLogType.RETRIEVE)));
        // After the retrieve, the trackable has no current cache and the inventory holds two
        // trackables, QW7734 first, then ZX81AB.
        TBInfo retrieved = (TBInfo) value(await(h -> GeocacheApi.INSTANCE.fetchTrackable("QW7734", false, h)));
        assertNull(retrieved.getCurrentGeocacheCode());
        List<TBInfo> inventory = (List<TBInfo>) value(await(h -> GeocacheApi.INSTANCE.fetchTrackables(1, h)));
        assertEquals(2, inventory.size());
        assertEquals("QW7734", inventory.get(0).getTrackingNumber());
        assertEquals("ZX81AB", inventory.get(1).getTrackingNumber());
        // UNKNOWN means the status was not 400, 401 or 404, or that no response arrived at all, as
        // ApiExceptionTest shows.
        assertEquals(ApiException.ErrorCode.UNKNOWN, error(post("HH5550", "GC1", TBLogType.RETRIEVE)).getErrorCode());

        // dave's 403 is not counted as done, unlike alice's above; the failure keeps the status
        // and uses the server's message as its text.
        signIn("dave");
        ApiException limit = error(post("LK9P2M", null, TBLogType.DISCOVER));
        assertEquals(403, ((VolleyError) limit.getUnderlyingException()).networkResponse.statusCode);
        assertEquals("exceeded maximum allowed trackable discovery limit of 500 per 24 hours", limit.getMessage());
    }

    @Test
    public void rateLimitIsWaitedOutAndRetried() throws Exception {
        // After two fetches as erin, the discover still succeeds, but only at least 1000 ms after
        // it is started, as the elapsed-time check shows.
        signIn("erin");
        value(await(h -> GeocacheApi.INSTANCE.fetchTrackable("LK9P2M", false, h)));
        value(await(h -> GeocacheApi.INSTANCE.fetchTrackable("LK9P2M", false, h)));
        long start = System.currentTimeMillis();
        assertEquals(Boolean.TRUE, value(post("LK9P2M", null, TBLogType.DISCOVER)));
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestResent() throws Exception {
        signIn("bob");
        String before = AppSettings.OAuthStore.INSTANCE.getAccessToken();
        // Once the server expires the issued tokens, fetchUser must still succeed, store a
        // different token and fill in the profile (name bob, 56 finds).
        GeocachingStubServer.running().expireAccessTokens();
        assertEquals(Boolean.TRUE, value(await(h -> GeocacheApi.INSTANCE.fetchUser(h))));
        assertNotEquals(before, AppSettings.OAuthStore.INSTANCE.getAccessToken());
        assertEquals("bob", AppSettings.UserProfile.INSTANCE.getUserName());
        assertEquals(56, AppSettings.UserProfile.INSTANCE.getFindCount());

        // A request that meets a 401 again after the refresh fails with it; it is not resent again.
        HttpServer denying = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free loopback port, and this handler answers every path
        // with 401 and a JSON error body.
        denying.createContext("/", exchange -> {
            byte[] body = "{\"statusCode\":401,\"errorMessage\":\"Authorization has been denied for this request.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        denying.start();
        try {
            String url = "http://127.0.0.1:" + denying.getAddress().getPort() + "/v1.0/users/me";
            // ApiRequest is pointed straight at this server, and the failure must carry the Volley
            // error with status 401.
            ApiException denied = error(await(h -> new ApiRequest(url).send(h)));
            assertEquals(401, ((VolleyError) denied.getUnderlyingException()).networkResponse.statusCode);
        } finally {
            // stop(0) closes the server at once, and the finally block runs it even when an
            // assertion fails.
            denying.stop(0);
        }
    }

    @Test
    public void imageLoaderScalesBitmapsAndReportsErrors() throws Exception {
        // answer records whatever reaches store. In the first load, store is the error callback;
        // in the second, it takes the image. A null at the end shows that the first load gave no
        // error and the second delivered no image.
        Object[] answer = new Object[1];
        Function1 store = r -> {
            answer[0] = r;
            return Unit.INSTANCE;
        };
        // 64x64 on the server; a width limit alone keeps the aspect ratio.
        Bitmap avatar = (Bitmap) await(h -> ImageLoader.instance.loadImage(base + "/images/avatar/alice.png", 32, 0, h, store, null));
        assertEquals(32, avatar.getWidth());
        assertEquals(32, avatar.getHeight());
        // The callbacks are swapped, so h receives the error here and await returns the
        // VolleyError; both size limits are 0.
        VolleyError missing = (VolleyError) await(h -> ImageLoader.instance.loadImage(base + "/no/such.png", 0, 0, store, h, null));
        assertEquals(404, missing.networkResponse.statusCode);
        assertNull(answer[0]);
    }

    @Test
    public void importLinksRoundTripAndBrokenOnesGiveNull() {
        // 0xfb 0xff 0x3e split into 6-bit values 62, 63, 60, 62, which the URL-safe alphabet
        // writes as '-', '_', '8', '-' where standard Base64 uses '+' and '/'; the lone 0x00 gives
        // "AA" with no '=' padding.
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, 0x3e, 0x00};
        String text = new String(Base64Url.encode(bytes), StandardCharsets.US_ASCII);
        assertEquals("-_8-AA", text);
        assertArrayEquals(bytes, Base64Url.decode(text));

        // Dates survive only to whole seconds: 1700000000123 ms comes back as 1700000000000.
        List<CodeEntry> codes = Arrays.asList(new CodeEntry("ZX81AB", new Date(1700000000123L)), new CodeEntry("QW7734", new Date(0)));
        String link = CodeImporter.INSTANCE.encodeCodes(codes);
        assertTrue(link, link.startsWith("tbscan://import?v=1&codes="));
        List<CodeEntry> back = CodeImporter.INSTANCE.decodeCodes(link);
        assertEquals("ZX81AB", back.get(0).getCode());
        assertEquals(1700000000000L, back.get(0).getDate().getTime());
        assertEquals("QW7734", back.get(1).getCode());

        // Each broken link gives null rather than an exception: characters outside the alphabet, a
        // two-character payload, and a link with no codes parameter.
        assertNull(CodeImporter.INSTANCE.decodeCodes("tbscan://import?v=1&codes=%%%"));
        assertNull(CodeImporter.INSTANCE.decodeCodes("tbscan://import?v=1&codes=kQ"));
        assertNull(CodeImporter.INSTANCE.decodeCodes("tbscan://import?v=1"));
    }
}
