/*
 * Exercises library parts under Robolectric through their public calls, from log formatting and
 * collections to telemetry binding and picture saving. Each test builds the objects it needs. The
 * Android tests share the Robolectric application and main looper, and they idle that looper so
 * posted work runs before asserting.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.common.internal.service.ClientTelemetryService;
import com.google.android.gms.tasks.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.activitystate.ActivityExtensionsKt;
import app.collections.BoundedLinkedList;
import app.collections.UnmodifiableList;
import app.collections.UnmodifiableMap;
import app.collections2.CollectionToArrays;
import app.coroutines.CoroutineIntrinsicsKtKt;
import app.curve.Curve;
import app.enums.EnumEntriesKt;
import app.log.BlockFormatter;
import app.log.ChainFormatter;
import app.log.LevelFormatter;
import app.log.MessageFormatter;
import app.log.ThrowableFormatter;
import app.log.TimestampFormatter;
import app.media.GalleryImageSaver;
import app.media.PictureSaver;
import app.properties.ActivityDelegate;
import app.util.IntegerListBundler;
import app.util.KeyboardUtilsKt;
import app.util.ListDataBundler;
import ch.capslock.tbscan.TBScanAppCompatActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.enums.EnumEntries;
import logging.LogLevel;
import logging.Logger;
import report.ReportData;
import report.attachments.DefaultAttachmentUriProvider;
import solver.ArrayRow;
import solver.Cache;
import solver.SolverVariable;
import telemetry.TelemetryClient;
import telemetry.api.ServiceOptions;
import telemetry.api.TelemetryData;

/** The library parts through their public calls, then the rules they carry. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    // --- log formatters ---

    @Test
    public void logLineIsBuiltFromTimeLevelCallerAndMessage() {
        // Only the shape of the timestamp is matched, so the test holds whatever time zone the
        // formatter uses for time 0.
        String line = Logger.format(LogLevel.INFO, 0L, "hello", null, new StackTraceElement("A", "run", "A.java", 3));
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO \\[A\\.run\\(A\\.java:3\\)\\] hello\n"));
        // The caller is taken from the stack, so the logged line names this test method. Its line
        // number is left open in the check.
        Logger.error("disk full");
        String logged = ShadowLog.getLogsForTag("TBScan").get(0).msg;
        assertTrue(logged, logged.contains(" ERROR [app.LibraryPartsTest.logLineIsBuiltFromTimeLevelCallerAndMessage(LibraryPartsTest.java:") && logged.endsWith("] disk full"));
    }

    @Test
    public void formatterChainsIndentAndJoinTheirChildren() {
        // As the expected text shows, the three formatters append one after another with no
        // separator, giving ERRORboom followed by the throwable.
        ChainFormatter chain = new ChainFormatter();
        chain.getFormatters().add(new LevelFormatter());
        chain.getFormatters().add(new MessageFormatter());
        chain.getFormatters().add(new ThrowableFormatter());
        StringBuilder out = new StringBuilder();
        Throwable error = new RuntimeException("outer", new IllegalStateException("inner"));
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement("A", "a", "A.java", 1)});
        error.getCause().setStackTrace(new StackTraceElement[]{new StackTraceElement("B", "b", "B.java", 2)});
        // The last argument is an empty indent. The expected text then puts six spaces before each
        // frame and three before the Caused by line.
        chain.append(LogLevel.ERROR, 0L, "boom", "t", error, out, null, "");
        assertEquals("ERRORboomjava.lang.RuntimeException: outer\n      at A.a(A.java:1)\n"
                + "   Caused by: java.lang.IllegalStateException: inner\n      at B.b(B.java:2)", out.toString());

        BlockFormatter block = new BlockFormatter();
        // 3_600_000 ms is one hour after the epoch, so HH:mm in UTC gives 01:00. The block
        // formatter writes its two-space indent before that and a newline after it.
        block.getFormatters().add(new TimestampFormatter("HH:mm", Locale.US, TimeZone.getTimeZone("UTC"), TimestampFormatter.Companion.getDefaultClock()));
        out.setLength(0);
        block.append(LogLevel.DEBUG, 3_600_000L, "m", "t", null, out, null, "  ");
        assertEquals("  01:00\n", out.toString());
    }

    // --- collections, arrays, enum entries ---

    @Test
    public void boundedListDropsItsOldest() {
        // With capacity 3, adding 1 to 4 pushes out 1 and leaves [2, 3, 4].
        BoundedLinkedList list = new BoundedLinkedList(3);
        for (int i = 1; i <= 4; i++) {
            list.add(i);
        }
        assertEquals(Arrays.asList(2, 3, 4), list);
        // Each added item pushes out one of the oldest: 5 and 6 remove 2 and 3.
        list.addAll(Arrays.asList(5, 6));
        assertEquals(Arrays.asList(4, 5, 6), list);
        // Adding four items to a full list of three keeps only the last three: 8, 9 and 10.
        list.addAll(Arrays.asList(7, 8, 9, 10));
        assertEquals(Arrays.asList(8, 9, 10), list);
        // Appending at the end's index on a full list drops the oldest too.
        list.addAll(3, Arrays.asList(11));
        assertEquals(Arrays.asList(9, 10, 11), list);
        // Index 3 equals the size, so this appends; 9 is pushed out and [10, 11, 12] remain.
        list.add(3, 12);
        assertEquals(Arrays.asList(10, 11, 12), list);
        try {
            list.addFirst(0);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void unmodifiableViewsRefuseChange() {
        List source = new ArrayList(Arrays.asList("a", "b"));
        UnmodifiableList list = new UnmodifiableList(source);
        // The view does not see this later add to its source and keeps size 2.
        source.add("c");
        assertEquals(2, list.size());
        // Calling next first makes remove a legal call on an ordinary iterator, so any throw comes
        // from the view rather than from the iterator's state.
        Iterator it = list.iterator();
        it.next();
        for (Runnable change : new Runnable[]{() -> list.add("x"), it::remove, () -> list.listIterator().set("x")}) {
            try {
                change.run();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
        Map source2 = new HashMap();
        source2.put("k", 1);
        UnmodifiableMap map = new UnmodifiableMap(source2);
        assertEquals(1, map.get("k"));
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        // IllegalStateException is also accepted, because remove on a fresh iterator that has not
        // had next called may throw that instead.
        for (Runnable change : new Runnable[]{() -> map.put("k", 2), () -> entry.setValue(2), () -> map.keySet().remove("k"), () -> map.entrySet().iterator().remove()}) {
            try {
                change.run();
                fail();
            } catch (UnsupportedOperationException | IllegalStateException expected) {
            }
        }
        // The map still holds its one value, so none of the attempts above changed it.
        assertEquals(Collections.singletonList(1), new ArrayList(map.values()));
    }

    @Test
    public void collectionsBecomeArraysAndEnumsBecomeEntries() {
        assertArrayEquals(new Object[]{1, 2}, CollectionToArrays.toObjectArray(Arrays.asList(1, 2)));
        Object[] target = {"x", "x", "x"};
        // The target is long enough, so it is filled in place and returned. The slot after the
        // last element becomes null, as with Collection.toArray, and the third slot keeps "x".
        assertSame(target, CollectionToArrays.toTypedArray(Arrays.asList("a"), target));
        assertArrayEquals(new Object[]{"a", null, "x"}, target);

        // Entries are in ordinal order, so an index and an ordinal agree. A constant of another
        // enum is not contained and gives -1.
        EnumEntries entries = EnumEntriesKt.enumEntries(TimeUnit.values());
        assertEquals(TimeUnit.values().length, entries.size());
        assertEquals(TimeUnit.SECONDS.ordinal(), entries.indexOf(TimeUnit.SECONDS));
        assertSame(TimeUnit.DAYS, entries.get(TimeUnit.DAYS.ordinal()));
        assertFalse(entries.contains(LogLevel.DEBUG));
        assertEquals(-1, entries.lastIndexOf(LogLevel.DEBUG));
    }

    // --- curve and solver row ---

    @Test
    public void curveOscillatesAtKnownPoints() {
        Curve curve = new Curve() {
        };
        curve.setName("c");
        // The expected values 0, 1 and -1 at 0, 0.25 and 0.75, with slope 2π at 0, are those of
        // sin(2πt) over one unit.
        curve.setPoint(0, 0, 1f, 0f, 0f, 1f);
        curve.prepare(1f);
        assertEquals(0f, curve.sampleValue(0f), 1e-5f);
        assertEquals(1f, curve.sampleValue(0.25f), 1e-5f);
        assertEquals(-1f, curve.sampleValue(0.75f), 1e-5f);
        assertEquals((float) (2 * Math.PI), curve.sampleDerivative(0f), 1e-4f);
        assertEquals("c[0 , 1] ", curve.toString());

        Curve rising = new Curve() {
        };
        rising.setPoint(100, 0, 1f, 2f, 0f, 0f);
        rising.setPoint(0, 0, 1f, 0f, 0f, 0f);
        rising.prepare(1f);
        assertEquals(1f, rising.sampleValue(0.5f), 1e-5f);
        assertEquals(2f, rising.sampleDerivative(0.5f), 1e-4f);
    }

    @Test
    public void rowPutsGetsAndRemovesInIdOrder() {
        Cache cache = new Cache();
        SolverVariable x = new SolverVariable(cache, 1);
        SolverVariable y = new SolverVariable(cache, 2);
        ArrayRow row = new ArrayRow(cache);
        // y (id 2) is put before x (id 1), yet index 0 holds x, because entries are kept in id
        // order.
        row.variables.put(y, 2f);
        row.variables.put(x, 1f);
        assertSame(x, row.variables.getVariable(0));
        assertEquals(2f, row.variables.get(y), 0f);
        assertEquals(" -> 1.0 : v1 -> 2.0 : v2", row.variables.toString());
        // remove returns the old coefficient 1 and brings x's usage count back to 0.
        assertEquals(1f, row.variables.remove(x, true), 0f);
        assertEquals(0, x.usageInRowCount);
        assertFalse(row.variables.containsKey(x));
        // Adding -1.9995 to y's 2 leaves 0.0005. The row treats that as zero and drops y, so the
        // row ends empty.
        row.variables.add(y, -1.9995f, true);
        assertEquals(0, row.variables.getCurrentSize());

        ArrayRow definition = new ArrayRow(cache);
        // This definition row states x = 3y.
        definition.variable = x;
        definition.variables.put(y, 3f);
        row.variables.put(x, 2f);
        // Substituting it into a row holding 2x returns x's coefficient 2 and removes x. It adds 2
        // × 3 = 6 to y, which was absent after the drop above.
        assertEquals(2f, row.variables.substitute(definition, true), 0f);
        assertEquals(6f, row.variables.get(y), 0f);
        assertEquals(0f, row.variables.get(x), 0f);
    }

    // --- coroutine intrinsics, bundlers, keyboard, state delegates ---

    @Test
    public void coroutineBlocksRunUnintercepted() {
        List<Object> results = new ArrayList<>();
        java.util.function.Function<CoroutineContext, Continuation<Object>> completionIn = context -> new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        Continuation<Object> completion = completionIn.apply(EmptyCoroutineContext.INSTANCE);
        kotlin.jvm.functions.Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + "!";
        // The block runs at once and its value "x!" is returned directly; the completion is not
        // resumed.
        assertEquals("x!", CoroutineIntrinsicsKtKt.startUninterceptedOrReturn((kotlin.jvm.functions.Function2) block, "x", completion));
        // This only builds the coroutine. The block runs, and reaches the completion with "y!",
        // only when the result is resumed with Unit.
        Continuation<Unit> started = CoroutineIntrinsicsKtKt.createCoroutineUnintercepted((kotlin.jvm.functions.Function2) block, "y", completion);
        assertTrue(results.isEmpty());
        started.resumeWith(Unit.INSTANCE);
        assertEquals(Collections.singletonList("y!"), results);
        // With an interceptor in the context, intercepted() hands the coroutine to it.
        Continuation<Unit> dispatched = CoroutineIntrinsicsKtKt.createCoroutineUnintercepted((kotlin.jvm.functions.Function2) block, "z",
                completionIn.apply(kotlinx.coroutines.Dispatchers.getUnconfined()));
        // Dispatchers.Unconfined is a continuation interceptor, so intercepted returns a
        // different, wrapping continuation. Being unconfined, it runs the block on resume in this
        // thread.
        Continuation<Unit> intercepted = CoroutineIntrinsicsKtKt.intercepted(dispatched);
        assertNotSame(dispatched, intercepted);
        intercepted.resumeWith(Unit.INSTANCE);
        assertEquals(Arrays.asList("y!", "z!"), results);
    }

    @Test
    public void bundlersStoreListsAndMissingKeysGiveNull() {
        Bundle bundle = new Bundle();
        IntegerListBundler ints = new IntegerListBundler();
        ints.put(bundle, "ids", Arrays.asList(3, 1));
        // A key that was never put gives null, not an empty list.
        assertEquals(Arrays.asList(3, 1), ints.get(bundle, "ids"));
        assertNull(ints.get(bundle, "other"));
        ListDataBundler<Rect> rects = new ListDataBundler<>();
        rects.put(bundle, "r", Collections.singletonList(new Rect(1, 2, 3, 4)));
        assertEquals(new Rect(1, 2, 3, 4), rects.get(bundle, "r").get(0));
        // Putting null for a list is stored so that reading it back also gives null.
        rects.put(bundle, "none", null);
        assertNull(rects.get(bundle, "none"));
    }

    public static class StateActivity extends TBScanAppCompatActivity {
        final List<Object> restored = new ArrayList<>();
        final ActivityDelegate flag = ActivityExtensionsKt.serializableStateProperty$default(this, Boolean.FALSE, null, null, 6, null);
        /**
         * The restore callback records each value it gets, so the test can check that it ran
         * exactly once and with what.
         */
        final ActivityDelegate ids = ActivityExtensionsKt.bundledStateProperty(this, new ArrayList(), new IntegerListBundler(), value -> restored.add(value), null);
    }

    @Test
    public void stateDelegatesSurviveARecreatedActivity() {
        ActivityController<StateActivity> first = Robolectric.buildActivity(StateActivity.class).setup();
        first.get().flag.setValue(first.get(), null, Boolean.TRUE);
        first.get().ids.setValue(first.get(), null, Arrays.asList(7, 8));
        Bundle saved = new Bundle();
        // saveInstanceState writes both state properties into saved.
        first.saveInstanceState(saved);

        // Setting up with the saved bundle restores flag and ids. It also calls the restore
        // callback once with [7, 8].
        StateActivity second = Robolectric.buildActivity(StateActivity.class).setup(saved).get();
        assertEquals(Boolean.TRUE, second.flag.getValue(second, null));
        assertEquals(Arrays.asList(7, 8), second.ids.getValue(second, null));
        assertEquals(Collections.singletonList(Arrays.asList(7, 8)), second.restored);
        // Without a saved bundle, the property keeps its initial FALSE.
        StateActivity fresh = Robolectric.buildActivity(StateActivity.class).setup().get();
        assertEquals(Boolean.FALSE, fresh.flag.getValue(fresh, null));
    }

    @Test
    public void keyboardIsShownForTheField() {
        StateActivity activity = Robolectric.buildActivity(StateActivity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        KeyboardUtilsKt.displayKeyboard(field, activity);
        // Idling the main looper for 300 ms lets any work displayKeyboard posted, delayed or not
        // within that time, run before focus and soft input are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(field.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    // --- telemetry and report attachments ---

    @Test
    public void telemetryDataReachesTheService() {
        Application app = RuntimeEnvironment.getApplication();
        ClientTelemetryService service = Robolectric.setupService(ClientTelemetryService.class);
        // The shadow application answers a bind to this component with the service's binder, so
        // the client connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientTelemetryService.class), service.onBind(null));
        // received is static and outlives earlier tests, so it is emptied before the call.
        ClientTelemetryService.received.clear();

        Task task = new TelemetryClient(app, new ServiceOptions("test")).sendData(new TelemetryData(3, Arrays.asList("open", "scan")));
        // Idling runs the posted onConnected, which runs the queued send and completes the task.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isSuccessful());
        // Exactly one batch arrived, and its version 3 and both entries survived the parcel round
        // trip.
        assertEquals(1, ClientTelemetryService.received.size());
        assertEquals(3, ClientTelemetryService.received.get(0).getConfigVersion());
        assertEquals(Arrays.asList("open", "scan"), ClientTelemetryService.received.get(0).getEntries());
    }

    @Test
    public void telemetryFailsWithoutTheService() {
        // No binder is registered for the service here, so the client cannot get the telemetry
        // interface. The connection failure then fails the waiting task. A null API name leaves
        // "api" out of the bind extras.
        Task task = new TelemetryClient(RuntimeEnvironment.getApplication(), new ServiceOptions(null)).sendData(new TelemetryData(1, new ArrayList<>()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
    }

    @Test
    public void attachmentPathsThatFailToParseAreSkipped() {
        // The null path in the middle is skipped, and the two other paths keep their order.
        List<Uri> uris = new DefaultAttachmentUriProvider().collectUris(RuntimeEnvironment.getApplication(),
                new ReportData(Arrays.asList("content://ch.capslock.tbscan.fileprovider/logs/log.txt", null, "file:///data/x.txt")));
        assertEquals(Arrays.asList(Uri.parse("content://ch.capslock.tbscan.fileprovider/logs/log.txt"), Uri.parse("file:///data/x.txt")), uris);
    }

    // --- picture saving ---

    @Test
    public void pictureIsSavedToTheGalleryAndPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first insert puts the picture under Pictures/TBScan. The first update then sets
        // IS_PENDING to 0, which publishes it.
        Uri uri = PictureSaver.instance.saveBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(uri);
        android.content.ContentValues inserted = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/TBScan", inserted.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        assertEquals(Integer.valueOf(0), shadowOf(app.getContentResolver()).getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING));
        // Before Android 10 the gallery row is written directly; its date added is in seconds.
        GalleryImageSaver.instance.saveImage(app.getContentResolver(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "t", "d");
        // Insert statement 1 is the second insert, the one saveImage made. Dividing the current
        // milliseconds by 1000 gives seconds, and a 60-second window allows for the test's own run
        // time.
        long added = shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - added) < 60);
    }
}
