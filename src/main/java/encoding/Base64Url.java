package encoding;

import java.util.Base64;

/**
 * URL-safe Base64 without padding, as links and the OAuth PKCE values need it.
 */
public final class Base64Url {
    private Base64Url() {
    }

    public static byte[] encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encode(bytes);
    }

    /**
     * Throws IllegalArgumentException for text that is not URL-safe Base64.
     */
    public static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
