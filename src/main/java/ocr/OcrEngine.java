/*
 * Recognizes trackable codes in camera frames with a TensorFlow Lite model, then filters them
 * either locally or through a backend check. loadModel must run first; until it does, runModel
 * yields null and every request ends with a null result. runAsync moves work to a named worker
 * thread, where processImage crops, grays, infers and decodes the frame, splits the text into
 * six-character candidates, normalizes and validates them, and counts each one. recognizeOffline
 * continues through RecentCodeFilter, and recognizeOnline through OnlineResultCallback and
 * GeocacheApi; a timing callback then posts one result to the callback executor. All state is
 * static and shared by every request.
 */
package ocr;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import threads.Threads;

import ch.capslock.tbscan.helper.ImageUploader;

import org.opencv.core.Scalar;
import org.opencv.core.Size;

import kotlin.Pair;
import kotlin.Unit;

import java.io.FileInputStream;
import java.nio.FloatBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.tensorflow.lite.Interpreter;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OcrEngine implements OcrService {
    private static AssetManager assets;
    private static MappedByteBuffer modelBuffer;
    public static final OcrEngine instance = new OcrEngine();
    /**
     * Holds codes the backend neither verified nor reported an error for; onCodes drops them
     * before any later lookup, so they are not sent again.
     */
    private static final Set unknownCodes = new LinkedHashSet();
    /**
     * Maps each code to the activated flag from the backend. onCodes answers from this map,
     * without a network call, when a candidate is already present.
     */
    private static final Map verifiedCodeMap = new LinkedHashMap();
    /**
     * Receives every valid candidate from processImage; its counts gate the filters, requiring
     * more than 1 for online and at least 5 for offline.
     */
    private static final CodeCounter codeCounter = new CodeCounter(8);
    /**
     * Holds codes registered through addKnownCode; an offline result is marked verified exactly
     * when its code is in this set.
     */
    private static final Set knownCodes = new LinkedHashSet();
    /**
     * Lists recent codes in insertion order, paired with recentCodeTimes. RecentCodeFilter removes
     * entries from the head once they are older than the window and, with filtering on, drops
     * candidates that are still listed.
     */
    private static final LinkedList recentCodes = new LinkedList();
    private static final Map recentCodeTimes = new LinkedHashMap();
    /**
     * The window length in milliseconds, which is ten seconds.
     */
    private static final int recentWindowMillis = 10000;
    /**
     * Receives the sole candidate just before an online lookup, when exactly one remains.
     */
    private static Function1 listener;
    private static Function1 resultCallback;
    /**
     * Runs when an online lookup returns no verified code and the first qualifying error has
     * TIMEOUT or NO_CONNECTION.
     */
    private static Function0 failureCallback;
    /**
     * isValidCode rejects any candidate that matches one of these strings exactly.
     */
    private static final Set invalidPatterns = SetsKt.setOf(new String[]{"TRAVEL", "RAVELB", "AVELBU", "VELBUG", "XXXXXX"});

    private OcrEngine() {
    }

    public static final Map getVerifiedCodeMap() {
        return verifiedCodeMap;
    }

    public static final CodeCounter getCodeCounter() {
        return codeCounter;
    }

    public static final Set getKnownCodes() {
        return knownCodes;
    }

    public static final int getRecentWindowMillis() {
        return recentWindowMillis;
    }

    public static final LinkedList getRecentCodes() {
        return recentCodes;
    }

    public static final Map getRecentCodeTimes() {
        return recentCodeTimes;
    }

    public static final Set getUnknownCodes() {
        return unknownCodes;
    }

    /**
     * Keeps the asset manager and memory-maps model.tflite read-only; the start offset and
     * declared length select the asset's bytes within the file the descriptor refers to. Any
     * failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public final void loadModel(AssetManager assetManager) {
        try {
            Intrinsics.checkNotNullParameter(assetManager, "assetManager");
            assets = assetManager;
            // The mapping stays valid after the descriptor, stream and channel are closed.
            try (AssetFileDescriptor assetFileDescriptor = assetManager.openFd("model.tflite");
                 FileInputStream stream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                 FileChannel channel = stream.getChannel()) {
                Intrinsics.checkNotNullExpressionValue(assetFileDescriptor, "openFd(...)");
                modelBuffer = channel.map(FileChannel.MapMode.READ_ONLY, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            }
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw statement exists only to satisfy the
            // compiler's flow analysis.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable propagates as it is.
        throw (T) throwable;
    }

    /**
     * Returns the decoded text, or null when no model is loaded.
     */
    private final String runModel(Mat mat) {
        if (modelBuffer == null) {
            return null;
        }
        // resizeAndCrop resizes its argument in place, so the clone leaves the caller's mat
        // untouched.
        Mat copy = mat.clone();
        ImageUtils imageUtils = ImageUtils.instance;
        Intrinsics.checkNotNull(copy);
        Mat resized = imageUtils.resizeAndCrop(copy, new Size(232.0d, 64.0d));
        // Holds 64 rows by 232 columns, 14848 floats; the transposed mat below has the same count
        // laid out as 232 by 64 to match the model's input shape.
        float[] input = new float[(resized.rows() * resized.cols())];
        // Output buffer of 58 time steps by 37 classes, filled with zeros.
        Float[] zeros = new Float[2146];
        for (int i = 0; i < 2146; i++) {
            zeros[i] = Float.valueOf(0.0f);
        }
        float[] output = ArraysKt.toFloatArray(zeros);
        Mat transposed = new Mat(resized.cols(), resized.rows(), resized.type());
        Core.transpose(resized, transposed);
        transposed.convertTo(transposed, CvType.CV_32F);
        // Min-max scaling maps the darkest pixel to 0 and the brightest to 1; for example, values
        // 20..220 become (v-20)/200.
        Core.MinMaxLocResult minMax = Core.minMaxLoc(transposed);
        double min = minMax.minVal;
        double max = minMax.maxVal;
        Core.subtract(transposed, new Scalar(min), transposed);
        Core.divide(transposed, new Scalar(max - min), transposed);
        // Copies the float mat row by row into input; the length matches only when the mat has a
        // single channel, as the gray mat from processImage does.
        transposed.get(0, 0, input);
        // Inference is serialized on the singleton, and each call builds a fresh Interpreter from
        // the shared buffer and closes it afterwards.
        synchronized (this) {
            Intrinsics.checkNotNull(modelBuffer);
            Interpreter interpreter = new Interpreter(modelBuffer);
            try {
                // The shape is batch 1, 232 columns, 64 pixels high and 1 channel, matching the
                // transposed layout.
                interpreter.resizeInput(0, new int[]{1, 232, 64, 1});
                interpreter.run(FloatBuffer.wrap(input), FloatBuffer.wrap(output));
                // Logs the native inference time in whole milliseconds.
                String msg = "TF Lite Timing: " + (interpreter.getLastNativeInferenceDurationNanoseconds() / 1000000) + " ms";
                System.out.println(msg);
            } finally {
                interpreter.close();
            }
        }
        return decodeOutput(output);
    }

    /**
     * For each of 58 steps, takes the index of the highest of 37 scores, where index 36 means no
     * character. A character is appended only when its index differs from the previous step's and
     * is not 36, so runs collapse to one character while a 36 between repeats keeps both. For
     * example, A,A,36,A,B gives AAB. Indices 0-25 map to letters and 26-35 to digits.
     */
    private final String decodeOutput(float[] probabilities) {
        String result = "";
        int previous = 36;
        for (int step = 0; step < 58; step++) {
            // Float.MIN_VALUE is the smallest positive float, so a step whose scores are all zero
            // or negative keeps index 36.
            float best = Float.MIN_VALUE;
            int bestIndex = 36;
            for (int classIndex = 0; classIndex < 37; classIndex++) {
                float value = probabilities[(step * 37) + classIndex];
                if (value > best) {
                    bestIndex = classIndex;
                    best = value;
                }
            }
            if (bestIndex != previous && bestIndex < 36) {
                result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(bestIndex);
            }
            previous = bestIndex;
        }
        return result;
    }

    /**
     * Returns at once; processImage runs on the MLOCR_0 executor and invokes completionHandler on
     * that worker thread.
     */
    public final void runAsync(Mat inputMat, boolean useFilter, Function1 completionHandler) {
        Intrinsics.checkNotNullParameter(inputMat, "inputMat");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        Threads.getInstance().namedExecutor("MLOCR_0").execute(() -> OcrEngine.processImage(inputMat, completionHandler));
    }

    /**
     * Ends with null when no model is loaded or when the decoded text is not 6 to 8 characters
     * long. Otherwise it passes the list of valid candidates, which may be empty.
     */
    private static final void processImage(Mat inputMat, Function1 completionHandler) {
        Intrinsics.checkNotNullParameter(inputMat, "$inputMat");
        Intrinsics.checkNotNullParameter(completionHandler, "$completionHandler");
        ImageUtils imageUtils = ImageUtils.instance;
        // inputMat itself is resized here; the clone detaches the cropped region from that buffer
        // before the gray conversion.
        Mat resized = imageUtils.resizeAndCrop(inputMat, new Size(400.0d, 110.0d)).clone();
        Intrinsics.checkNotNull(resized);
        imageUtils.convertToGray(resized);
        String text = instance.runModel(resized);
        if (text == null) {
            completionHandler.invoke(null);
            return;
        }
        System.out.println(text);
        int length = text.length();
        boolean lengthOk = false;
        // Length 6 yields the text itself, and length 8 yields three six-character windows.
        if (6 <= length && length < 9) {
            lengthOk = true;
        }
        if (!lengthOk) {
            completionHandler.invoke(null);
            return;
        }

        List splitCodes = instance.splitCode(text);
        ArrayList normalizedCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(splitCodes, 10));

        for (Object code : splitCodes) {
            normalizedCodes.add(instance.normalizeCode((String) code));
        }

        ArrayList validCodes = new ArrayList();

        for (Object code : normalizedCodes) {
            boolean isValidCode = instance.isValidCode((String) code);

            if(isValidCode) {
                validCodes.add(code);
            }
        }

        // Only valid candidates are counted, and the filters later read these counts.
        for (Object code : validCodes) {
            codeCounter.add((String) code);
        }

        Function1 callback = instance.getResultCallback();
        if (callback != null) {
            // When a result callback is set, it receives the valid candidates joined by spaces,
            // with no length limit.
            callback.invoke(CollectionsKt.joinToString(validCodes, " ", "", "", -1, "...", null));
        }
        completionHandler.invoke(validCodes);
    }

    @Override
    public void recognizeOnline(Mat inputMat, boolean useFilter, Function1 completionHandler) {
        Intrinsics.checkNotNullParameter(inputMat, "inputMat");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        // The chain runs from the worker result to OnlineResultCallback, then possibly
        // VerifiedResultCallback, then OnlineTimingCallback, which posts once to
        // completionHandler. imageSaved limits the debug upload to one per call.
        BooleanRef imageSaved = new BooleanRef();
        Date startTime = new Date();
        AtomicBoolean finishedOnce = new AtomicBoolean(false);
        Function1 timingCallback = new OnlineTimingCallback(finishedOnce, startTime, completionHandler);
        runAsync(inputMat, useFilter, new OnlineResultCallback(useFilter, timingCallback, imageSaved, inputMat));
    }

    @Override
    public void recognizeOffline(Mat inputMat, boolean useFilter, Function1 completionHandler) {
        Intrinsics.checkNotNullParameter(inputMat, "inputMat");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        Date startTime = new Date();
        // finishedOnce lets only the first result reach completionHandler.
        AtomicBoolean finishedOnce = new AtomicBoolean(false);
        OfflineTimingCallback timingCallback = new OfflineTimingCallback(finishedOnce, startTime, completionHandler);
        runAsync(inputMat, useFilter, new RecentCodeFilter(useFilter, timingCallback));
    }

    @Override
    public void addKnownCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        knownCodes.add(code);
    }

    /**
     * Appends the code to the list and stamps the current time. A repeated code gets a second list
     * entry, while the map keeps only its latest time.
     */
    @Override
    public void addRecentCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        recentCodes.add(code);
        recentCodeTimes.put(code, new Date());
    }

    @Override
    public void setListener(Function1 listener) {
        OcrEngine.listener = listener;
    }

    @Override
    public void setFailureCallback(Function0 callback) {
        failureCallback = callback;
    }

    public Function1 getResultCallback() {
        return resultCallback;
    }

    public Function1 getListener() {
        return listener;
    }

    public Function0 getFailureCallback() {
        return failureCallback;
    }

    public static final void saveDebugImage(BooleanRef uploaded, Mat mat, String code) {
        saveImageOnce(uploaded, mat, code);
    }

    /**
     * Acts at most once per flag: the first call sets it, crops the mat to 400x110 and uploads the
     * crop with the code, which may be null. The crop resizes the given mat in place.
     */
    private static final void saveImageOnce(BooleanRef uploaded, Mat mat, String code) {
        if (uploaded.element) {
            return;
        }
        uploaded.element = true;
        ImageUtils imageUtils = ImageUtils.instance;
        Mat cropped = imageUtils.resizeAndCrop(mat, new Size(400.0d, 110.0d));
        ImageUploader.INSTANCE.upload(imageUtils.toBitmap(cropped), code);
    }

    /**
     * Forwards the first result it sees to the caller on the callback executor, after logging the
     * time elapsed since the request; later results are ignored because the flag stays set.
     */
    static final class OfflineTimingCallback extends Lambda implements Function1 {
        final AtomicBoolean finished;
        final Date startTime;
        final Function1 completionHandler;

        OfflineTimingCallback(AtomicBoolean finishedOnce, Date startTime, Function1 completionHandler) {
            super(1);
            this.finished = finishedOnce;
            this.startTime = startTime;
            this.completionHandler = completionHandler;
        }

        private static final void postResult(Function1 completionHandler, List codes) {
            Intrinsics.checkNotNullParameter(completionHandler, "$completionHandler");
            completionHandler.invoke(codes);
        }

        public final void deliver(List list) {
            if (finished.get()) {
                return;
            }
            finished.set(true);
            String msg = "Execution Time: " + (new Date().getTime() - startTime.getTime()) + "ms";
            System.out.println(msg);

            Threads.callbackExecutor().execute(() -> postResult(completionHandler, list));
        }

        @Override
        public Object invoke(Object o) {
            this.deliver((List) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Gives the same single delivery and timing log as OfflineTimingCallback, and is used by
     * recognizeOnline.
     */
    static final class OnlineTimingCallback extends Lambda implements Function1 {
        final AtomicBoolean finished;
        final Date startTime;
        final Function1 completionHandler;

        OnlineTimingCallback(AtomicBoolean finishedOnce, Date startTime, Function1 completionHandler) {
            super(1);
            this.finished = finishedOnce;
            this.startTime = startTime;
            this.completionHandler = completionHandler;
        }

        private static final void postResult(Function1 completionHandler, List codes) {
            Intrinsics.checkNotNullParameter(completionHandler, "$completionHandler");
            completionHandler.invoke(codes);
        }

        public final void deliver(List list) {
            if (finished.get()) {
                return;
            }
            finished.set(true);
            String msg = "Execution Time: " + (new Date().getTime() - startTime.getTime()) + "ms";
            System.out.println(msg);

            Threads.callbackExecutor().execute(() -> postResult(completionHandler, list));
        }

        @Override
        public Object invoke(Object o) {
            this.deliver((List) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Turns worker candidates into online results through an optional count filter, cache hits,
     * exclusion of unknown codes and then a backend check.
     */
    static final class OnlineResultCallback extends Lambda implements Function1 {
        final boolean useFilter;
        final Function1 timingCallback;
        final BooleanRef done;
        final Mat inputMat;

        /**
         * Handles the backend reply, which holds a list of pairs of code and activated flag, and a
         * list of pairs of code and ApiException.
         */
        static final class VerifiedResultCallback extends Lambda implements Function2
        {
            final Function1 completionHandler;
            final ObjectRef codes;
            final BooleanRef done;
            final Mat inputMat;
            final boolean useFilter;

           /**
            * Codes that were sent but appear in neither list become unknown and are skipped later.
            * For example, if A, B and C are sent, with verified (A,true) and error (B,e), then C
            * becomes unknown, while A is cached as true and returned. Verified results carry
            * didRecognizeBefore as the opposite of useFilter.
            */
           public void onVerified(List verified, List errors) {
                if (verified == null) {
                    completionHandler.invoke(null);
                    saveDebugImage(done, inputMat, null);
                    return;
                }
                Iterable previousCodes = (Iterable) codes.element;
                Collection verifiedCodeList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(verified, 10));
                Iterator verifiedIterator = verified.iterator();
                while (verifiedIterator.hasNext()) {
                    verifiedCodeList.add((String) ((Pair) verifiedIterator.next()).getFirst());
                }
                Set unverifiedCodes = CollectionsKt.subtract(previousCodes, verifiedCodeList);
                Iterable errorsOrEmpty;
                if (errors == null) {
                    errorsOrEmpty = CollectionsKt.emptyList();
                } else {
                    errorsOrEmpty = errors;
                }
                Collection errorCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(errorsOrEmpty, 10));
                for (Object error : errorsOrEmpty) {
                    errorCodes.add((String) ((Pair) error).getFirst());
                }
                Set unknownCodes = CollectionsKt.subtract(unverifiedCodes, errorCodes);
                OcrEngine.getUnknownCodes().addAll(unknownCodes);
                for (Object element : verified) {
                    Pair pair = (Pair) element;
                    verifiedCodeMap.put(pair.getFirst(), pair.getSecond());
                }
                if (!verified.isEmpty()) {
                    Collection results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(verified, 10));
                    Iterator iterator2 = verified.iterator();
                    while (iterator2.hasNext()) {
                        Object element = iterator2.next();
                        Boolean activated = (Boolean) ((Pair) element).getSecond();
                        results.add(new OnlineOcrResult((String) ((Pair) element).getFirst(), activated, !useFilter));
                    }
                    completionHandler.invoke(results);
                    // The debug image is tagged with the first verified code.
                    saveDebugImage(done, inputMat, (String) ((Pair) CollectionsKt.first((List) verified)).getFirst());
                    return;
                }

                completionHandler.invoke(null);
                saveDebugImage(done, inputMat, null);
                // When nothing is verified, this scans the errors: the first TIMEOUT or
                // NO_CONNECTION runs the failure callback, if one is set, and stops; other errors
                // are passed over.
                if (errors == null || errors.isEmpty()) {
                    return;
                }
                Iterator iterator3 = errors.iterator();
                while (iterator3.hasNext()) {
                    Object element = iterator3.next();
                    ApiException.ErrorCode code = null;
                    ApiException error = (ApiException) ((Pair) element).getSecond();
                    if (error != null) {
                        code = error.getErrorCode();
                    }
                    if (code != ApiException.ErrorCode.TIMEOUT) {
                        code = null;
                        error = (ApiException) ((Pair) element).getSecond();
                        if (error != null) {
                            code = error.getErrorCode();
                        }
                        if (code != ApiException.ErrorCode.NO_CONNECTION) {
                            continue;
                        }
                    }
                    Function0 onFailure = instance.getFailureCallback();
                    if (onFailure != null) {
                        onFailure.invoke();
                        return;
                    }
                    return;
                }
            }

            @Override
            public Object invoke(Object o, Object o2) {
                onVerified((List)o, (List) o2);
                return Unit.INSTANCE;
            }

            VerifiedResultCallback(Function1 completionHandler, ObjectRef codes, BooleanRef done, Mat inputMat, boolean useFilter) {
                super(2);
                this.completionHandler = completionHandler;
                this.codes = codes;
                this.done = done;
                this.inputMat = inputMat;
                this.useFilter = useFilter;
            }
        }
        OnlineResultCallback(boolean useFilter, Function1 timingCallback, BooleanRef done, Mat inputMat) {
            super(1);
            this.useFilter = useFilter;
            this.timingCallback = timingCallback;
            this.done = done;
            this.inputMat = inputMat;
        }

        public final void onCodes(List codesInput) {
            // Passed by reference to VerifiedResultCallback, so the callback sees the filtered
            // list.
            ObjectRef codes = new ObjectRef();

            if (codesInput == null) {
                this.timingCallback.invoke(null);
                return;
            }

            codes.element = codesInput;
            // With filtering on, only codes counted more than once are kept.
            if (useFilter) {
                Iterable iterable = (Iterable) codes.element;
                Collection collection = new ArrayList();
                for (Object element : iterable) {
                    if (codeCounter.count((String) element) > 1) {
                        collection.add(element);
                    }
                }
                codes.element = collection;
            }
            Iterable iterable = (Iterable) codes.element;
            ArrayList cachedCodes = new ArrayList();
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (getVerifiedCodeMap().get(element) != null) {
                    cachedCodes.add(element);
                }
            }
            // If any candidate is cached, answers with only the cached candidates, marked as
            // recognized before, and skips the backend; uncached candidates in the same batch are
            // dropped.
            if (!cachedCodes.isEmpty()) {
                Collection cachedResults = new ArrayList(CollectionsKt.collectionSizeOrDefault(cachedCodes, 10));
                Iterator iterator2 = cachedCodes.iterator();
                while (iterator2.hasNext()) {
                    String element = (String) iterator2.next();
                    Boolean activated = (Boolean) getVerifiedCodeMap().get(element);
                    cachedResults.add(new OnlineOcrResult(element, activated != null ? activated : false, true));
                }
                this.timingCallback.invoke(cachedResults);
                return;
            }
            Iterable iterable2 = (Iterable) codes.element;
            Collection remainingCodes = new ArrayList();
            for (Object element : iterable2) {
                if (!unknownCodes.contains((String) element)) {
                    remainingCodes.add(element);
                }
            }
            codes.element = remainingCodes;

            if (((List) codes.element).isEmpty()) {
                this.timingCallback.invoke(null);
                return;
            }

            // The listener receives the candidate only when exactly one is left to check.
            if (((List) codes.element).size() == 1) {
                Function1 listener = instance.getListener();
                if (listener != null) {
                    listener.invoke(CollectionsKt.first((List) codes.element));
                }
            }
            Function2 callback = new VerifiedResultCallback(this.timingCallback, codes, this.done, this.inputMat, this.useFilter);
            GeocacheApi.INSTANCE.checkTrackableCodes((List) codes.element, callback);
        }
        @Override
        public Object invoke(Object o) {
            onCodes((List) o);
            return Unit.INSTANCE;
        }
    }

    static final class RecentCodeFilter extends Lambda implements Function1 {
        final boolean useFilter;
        final Function1 completionHandler;

        RecentCodeFilter(boolean useFilter, Function1 completionHandler) {
            super(1);
            this.useFilter = useFilter;
            this.completionHandler = completionHandler;
        }

        @Override
        public Object invoke(Object o) {
            filterCodes((List)o);
            return Unit.INSTANCE;
        }

        public final void filterCodes(List codes) {
            if (codes == null) {
                completionHandler.invoke(null);
                return;
            }
            Iterable list;
            // Pick recurring codes if filtering is enabled.
            if (useFilter) {
                list = codes;
                Collection collection = new ArrayList();
                for (Object object : list) {
                    // Offline filtering needs at least 5 sightings in the counter.
                    if (getCodeCounter().count((String)object) >= 5) {
                        collection.add(object);
                    }
                }
                codes = (List) collection;
            }
            // Purge recent codes older than the time window.
            while (!getRecentCodes().isEmpty()) {
                String firstOfRecentCodes = (String) getRecentCodes().getFirst();

                // The loop relies on insertion order and stops at the first entry within the
                // window. An entry with no timestamp counts as time 0 and is removed. For example,
                // an entry 12000 ms old is removed, while one 8000 ms old ends the loop.
                Date now = new Date();
                Date timeOfFirstOfRecentCodes = (Date) getRecentCodeTimes().get(firstOfRecentCodes);

                long nowMillis = now.getTime();
                long then = timeOfFirstOfRecentCodes != null ? timeOfFirstOfRecentCodes.getTime() : 0L;

                long difference = nowMillis - then;

                boolean isDifferenceOverTimeFrame = difference > getRecentWindowMillis();

                if (isDifferenceOverTimeFrame) {
                    getRecentCodes().remove();
                } else {
                    break;
                }
            }
            // Drop codes that were recently seen if filtering is enabled.
            if (useFilter) {
                list = codes;
                Collection collection = new ArrayList();
                for (Object object : list) {
                    String code = (String) object;
                    if (!getRecentCodes().contains(code)) {
                        collection.add(object);
                    }
                }
                codes = (List) collection;
            }
            // Complete early when no codes remain after filtering.
            if (codes.isEmpty()) {
                completionHandler.invoke(null);
                return;
            }
            // Emit offline OCR results for all surviving codes.
            Iterable iterable = codes;
            Collection collection = new ArrayList( CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                String code = (String) element;

                // verified is true only for codes added through addKnownCode.
                collection.add(new OfflineOcrResult(code, getKnownCodes().contains(code)));
            }
            completionHandler.invoke(collection);
        }
    }

    public List splitCode(String dirtyCode) {
        return OcrService.OcrCodeUtils.splitCode(this, dirtyCode);
    }

    public String normalizeCode(String code) {
        return OcrService.OcrCodeUtils.normalizeCode(this, code);
    }

    /**
     * Rejects a code that has five or more C characters or exactly matches an entry in
     * invalidPatterns. For example, CCCCC1 fails and ABC123 passes.
     */
    private boolean isValidCode(String code) {
        int cCount = 0;
        for(char c : code.toCharArray()) {
            if (c == 'C') {
                cCount++;
            }
        }
        return cCount < 5 && !invalidPatterns.contains(code);
    }
}
