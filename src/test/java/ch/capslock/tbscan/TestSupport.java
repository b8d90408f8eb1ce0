package ch.capslock.tbscan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.auth.OAuthManager;
import geocaching.stub.GeocachingStubServer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** What the test classes share: the local stand-in server, signing in at it, and running the main looper. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TestSupport {
    /** The stand-in server's address, as the app reads it from the tbscan.server setting. */
    public static String base;

    private TestSupport() {
    }

    /** A fresh seeded server; OAuthConfig keeps the addresses it read first, so the port stays. */
    public static void startServer() throws IOException {
        String last = System.getProperty("tbscan.server");
        base = GeocachingStubServer.start(last == null ? 0 : Integer.parseInt(last.replaceAll(".*:", "")));
        System.setProperty("tbscan.server", base);
    }

    /** Posts the form to the stand-in server without following a redirect; the answer has come in. */
    public static HttpURLConnection postForm(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    /** What the browser does on the sign-in page: posts the form, returns the redirect target. */
    public static String submitForm(String pageUrl, String fields) throws IOException {
        URL url = new URL(pageUrl);
        return postForm(url.getPath(), (url.getQuery() == null ? "" : url.getQuery() + "&") + fields).getHeaderField("Location");
    }

    /** OAuth PKCE through OAuthManager; the sign-in form is posted as the browser would. */
    public static void signIn(String user) throws Exception {
        String verifier = OAuthManager.INSTANCE.generateVerifier();
        String callback = submitForm(OAuthManager.INSTANCE.buildAuthorizeUrl(verifier), "username=" + user + "&password=" + user + "-secret");
        assertNotNull(await(h -> OAuthManager.INSTANCE.exchangeCode(callback, verifier, h)));
    }

    /** Runs the call and the main looper (its clock kept near real time) until the handler was called. */
    public static Object await(Consumer<Function1> call) throws InterruptedException {
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(r -> {
            box.set(new Object[]{r});
            return Unit.INSTANCE;
        });
        waitFor(() -> box.get() != null);
        return box.get()[0];
    }

    /** Runs the main looper (its clock kept near real time) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what is due on the main looper, its clock standing still, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's list, measured and laid out on 480 x 800 so that its rows are there. */
    public static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
