/*
 * Defines the recognition contract with its callback setters, helpers that turn raw model text
 * into six-character candidates, and the two result value types. The engine splits the text first
 * and normalizes each window afterwards; offline requests yield OfflineOcrResult lists and online
 * requests yield OnlineOcrResult lists.
 */
package ocr;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import org.opencv.core.Mat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

public interface OcrService {

    // Recognize codes locally with recurrence filtering.
    void recognizeOffline(Mat inputMat, boolean useFilter, Function1 completionHandler);


    // Recognize codes and verify them via the backend.
    void recognizeOnline(Mat inputMat, boolean useFilter, Function1 completionHandler);

    // Mark a code as known for offline results.
    void addKnownCode(String code);

    // Add code to offline recency cache.
    void addRecentCode(String code);

    // Set callback for a single candidate code before verification.
    void setListener(Function1 listener);

    // Set callback for network/transient failures.
    void setFailureCallback(Function0 callback);


    /**
     * Stateless helpers that the engine reaches through its splitCode and normalizeCode.
     */
    abstract class OcrCodeUtils {

        public static String normalizeCode(OcrService service, String dirtyCode) {
            Intrinsics.checkNotNullParameter(dirtyCode, "dirtyCode");
            if (Intrinsics.areEqual(dirtyCode, "TBSCAN")) return dirtyCode;
            String prefix = dirtyCode.substring(0, 2);
            Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
            String remainder = dirtyCode.substring(2);
            Intrinsics.checkNotNullExpressionValue(remainder, "substring(...)");
            String textPart = StringsKt.replace(remainder, "O", "0", false);
            String cleaned = StringsKt.replace(StringsKt.replace(textPart, "I", "1", false), "S", "5", false);

            return prefix + cleaned;
        }

        /**
         * Exactly six characters give a one-element list. Longer text gives every six-character
         * window, n-5 of them for length n, because the range i-5..i is inclusive; for example,
         * ABCDEFGH gives ABCDEF, BCDEFG and CDEFGH. Shorter text gives an empty list.
         */
        public static List splitCode(OcrService service, String s) {
            Intrinsics.checkNotNullParameter(s, "s");
            List list = new ArrayList();
            if(s.length() == 6) return CollectionsKt.listOf(s);
            if (s.length() > 6) {
                for (int i = 5; i < s.length(); i++) {
                    list.add(StringsKt.substring(s, new IntRange(i - 5, i)));
                }
            }

            return CollectionsKt.toList(list);
        }
    }

    /**
     * Offline result whose verified flag reports membership in the engine's known codes at
     * filtering time. Equality and hashing use both fields.
     */
    final class OfflineOcrResult {
        private final String code;
        private final boolean verified;

        public OfflineOcrResult(String code, boolean verified) {
            Intrinsics.checkNotNullParameter(code, "code");
            this.code = code;
            this.verified = verified;
        }

        public final String getCode() {
            return this.code;
        }

        public final boolean isVerified() {
            return this.verified;
        }

        public boolean equals(Object others) {
            if (this == others) return true;
            if (!(others instanceof OfflineOcrResult)) return false;

            OfflineOcrResult other = (OfflineOcrResult) others;
            if (!Intrinsics.areEqual(this.code, other.code)) return false;
            return this.verified == other.verified;
        }

        public int hashCode() {
            // Combines both fields with factor 31, consistent with equals.
            return (this.code.hashCode() * 31) + Boolean.hashCode(this.verified);
        }

        @Override
        public String toString() {
            return "OCRResultOffline(code=" + this.code + ", verified=" + this.verified + ")";
        }
    }

    /**
     * Online result in which activated comes from the backend reply or the verified-code cache.
     * didRecognizeBefore is true for cache hits and, for fresh replies, when filtering is off.
     */
    final class OnlineOcrResult {
        private final String code;
        private final boolean activated;
        private final boolean didRecognizeBefore;

        public OnlineOcrResult(String code, boolean activated, boolean didRecognizeBefore) {
            Intrinsics.checkNotNullParameter(code, "code");
            this.code = code;
            this.activated = activated;
            this.didRecognizeBefore = didRecognizeBefore;
        }

        public final boolean isActivated() {
            return this.activated;
        }

        public final String getCode() {
            return this.code;
        }

        public final boolean didRecognizeBefore() {
            return this.didRecognizeBefore;
        }

        public boolean equals(Object others) {
            if (this == others) return true;
            if (!(others instanceof OnlineOcrResult)) return false;

            OnlineOcrResult other = (OnlineOcrResult) others;
            if (!Intrinsics.areEqual(this.code, other.code)) return false;
            if (this.activated != other.activated) return false;

            return this.didRecognizeBefore == other.didRecognizeBefore;
        }

        public int hashCode() {
            // Folds code, activated and didRecognizeBefore with factor 31, covering the same
            // fields that equals compares.
            return ((this.code.hashCode() * 31) + Boolean.hashCode(this.activated)) * 31 + Boolean.hashCode(this.didRecognizeBefore);
        }

        @Override
        public String toString() {
            return "OCRResultOnline(code=" + this.code + ", activated=" + this.activated + ", didRecognizeBefore=" + this.didRecognizeBefore + ")";
        }
    }
}
