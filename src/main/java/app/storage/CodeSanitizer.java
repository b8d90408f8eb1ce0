package app.storage;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Normalises a user-entered code to at most six uppercase ASCII letters and digits.
 */
public final class CodeSanitizer {

    public static final CodeSanitizer INSTANCE = new CodeSanitizer();

    private CodeSanitizer() {
    }

    public final String sanitize(String code) {
        Intrinsics.checkNotNullParameter(code, "code");

        // Convert to uppercase
        // Locale.ROOT keeps the result independent of the device language. Under a Turkish locale,
        // "i" would become a dotted capital and then be filtered out.
        String uppercased = code.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(uppercased, "toUpperCase(...)");

        // Keep only letters A-Z and digits
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Any character outside A-Z and 0-9 is dropped, not replaced, including spaces and
        // accented letters.
        StringBuilder filtered = new StringBuilder();
        for (int i = 0; i < uppercased.length(); i++) {
            char c = uppercased.charAt(i);
            if (StringsKt.contains(allowedChars, c, false)) {
                filtered.append(c);
            }
        }

        // Limit to 6 characters
        // Example: "ab-12 cd9x" becomes "AB12CD9X" after filtering and "AB12CD" after the cut.
        // Shorter input stays short, and empty or fully filtered input gives "".
        return StringsKt.take(filtered.toString(), 6);
    }
}
