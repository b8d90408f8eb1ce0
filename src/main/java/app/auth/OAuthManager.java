/*
 * Runs the OAuth authorization code flow with PKCE, using the URLs and client values from
 * OAuthConfig. A caller makes a verifier with generateVerifier, opens the URL that
 * buildAuthorizeUrl builds from it, and then passes the redirect back to exchangeCode with the
 * same verifier. Later, refreshToken trades the stored refresh token for new tokens. Both token
 * calls go through postTokenRequest and onTokenResponse, and on success both tokens are written to
 * OAuthStore before the caller's callback runs, which is where ApiRequest reads its access token.
 */
package app.auth;

import app.storage.AppSettings.OAuthStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.net.PercentEscaper;

import encoding.Base64Url;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import json.JsonHelper;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import logging.Logger;

import org.json.JSONObject;

/*
    OAuth authorization code flow with PKCE: builds the authorize URL, exchanges the returned code and refreshes tokens.
 */
public final class OAuthManager {
    public static final OAuthManager INSTANCE = new OAuthManager();

    private OAuthManager() {
    }

    /**
     * The challenge is the SHA-256 of the verifier's ASCII bytes as Base64Url text with '='
     * removed. It must come from the same verifier later sent to exchangeCode, or the token
     * endpoint cannot match the two.
     */
    private final String s256Challenge(String verifier) {
        try {
            byte[] bytes = verifier.getBytes(Charsets.US_ASCII);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return StringsKt.replace(StringsKt.decodeToString(Base64Url.encode(digest)), "=", "", false);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private final String randomString(int length) {
        SecureRandom random = new SecureRandom();
        ArrayList list = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each index from 0 to 61 with equal chance, one for each of the 62
            // letters and digits.
            list.add(Character.valueOf("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                    .charAt(random.nextInt(62))));
        }
        char[] chars = CollectionsKt.toCharArray(list);
        return new String(chars);
    }

    private final void postTokenRequest(final Map map, final Function2 completionHandler) {
        String tokenUrl = OAuthConfig.INSTANCE.getTokenUrl();
        // Both outcomes reach the handler as (tokens, error): a parsed pair with a null error, or
        // null with the Volley error.
        Response.Listener listener = response -> onTokenResponse(completionHandler, (String) response);
        Response.ErrorListener errorListener = error -> onTokenError(completionHandler, error);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, tokenUrl, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map getParams() {
                return map;
            }
        };
        ImageLoader.instance.getRequestQueue().add(stringRequest);
    }

    private static final void onTokenResponse(Function2 completionHandler, String response) {
        try {
            JSONObject object = new JSONObject(response);
            String accessToken = JsonHelper.getStringOrNull(object, "access_token");
            String refreshToken = JsonHelper.getStringOrNull(object, "refresh_token");
            // Both tokens must be present; if either is missing, the raw response is printed and
            // the handler gets null with no error.
            if (accessToken != null && refreshToken != null) {
                completionHandler.invoke(new Pair(accessToken, refreshToken), null);
            } else {
                System.out.println((Object) response);
                completionHandler.invoke(null, null);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final void onTokenError(Function2 completionHandler, VolleyError error) {
        completionHandler.invoke(null, error);
    }

    public final String generateVerifier() {
        SecureRandom secureRandom = new SecureRandom();
        // The caller must keep the verifier, since buildAuthorizeUrl and exchangeCode each need
        // the same one.
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        return StringsKt.replace(StringsKt.decodeToString(Base64Url.encode(bytes)), "=", "", false);
    }

    public final String buildAuthorizeUrl(String codeVerifier) {
        Intrinsics.checkNotNullParameter(codeVerifier, "codeVerifier");
        // state is a 30-character random string from randomString.
        String state = randomString(30);
        String challenge = s256Challenge(codeVerifier);
        // toMutableMap returns a LinkedHashMap, so the parameters keep this order in the query.
        Map map = MapsKt.toMutableMap(MapsKt.mapOf(TuplesKt.to("scope", "*"), TuplesKt.to("response_type", "code"),
                TuplesKt.to("client_id", OAuthConfig.INSTANCE.getClientId()), TuplesKt.to("code_challenge", challenge),
                TuplesKt.to("code_challenge_method", "S256"), TuplesKt.to("state", state),
                TuplesKt.to("redirect_uri", "tbscan://oauth-callback/geocaching")));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Only values are escaped. A PercentEscaper with no extra safe characters escapes
            // everything but letters and digits, e.g. '*' becomes %2A and ':' becomes %3A. put
            // only replaces the value of a key already present, so the map's structure does not
            // change during this loop.
            String escaped = new PercentEscaper("", false).escape(value);
            Intrinsics.checkNotNullExpressionValue(escaped, "escape(...)");
            map.put(key, escaped);
        }
        Collection collection = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            collection.add((String) entry.getKey() + "=" + (String) entry.getValue());
        }
        // Pairs are joined with '&' with no prefix, suffix or limit, e.g.
        // scope=%2A&response_type=code&...
        String query = CollectionsKt.joinToString(collection, "&", "", "", -1, "...", null);
        return OAuthConfig.INSTANCE.getAuthorizeUrl() + "?" + query;
    }

    public final void refreshToken(final Function1 listener) {
        OAuthStore oAuthStore = OAuthStore.INSTANCE;
        // Without a stored refresh token, no request is sent and the listener, if there is one,
        // gets null at once.
        if (oAuthStore.getRefreshToken() == null) {
            if (listener != null) {
                listener.invoke(null);
            }
            return;
        }
        Pair grantType = TuplesKt.to("grant_type", "refresh_token");
        OAuthConfig config = OAuthConfig.INSTANCE;
        Pair clientId = TuplesKt.to("client_id", config.getClientId());
        Pair clientSecret = TuplesKt.to("client_secret", config.getClientSecret());
        Pair redirectUri = TuplesKt.to("redirect_uri", "tbscan://oauth-callback/geocaching");
        String refreshToken = oAuthStore.getRefreshToken();
        // A null refresh token read here is sent as an empty string rather than null.
        postTokenRequest(MapsKt.mapOf(grantType, clientId, clientSecret, redirectUri, TuplesKt.to("refresh_token", refreshToken == null ? "" : refreshToken)),
                (tokens, error) -> onTokensRefreshed(listener, (Pair) tokens, (VolleyError) error));
    }

    private static final Unit onTokensRefreshed(Function1 listener, Pair tokens, VolleyError error) {
        // Tokens are stored before the listener runs, so the resend in ApiRequest reads the new
        // access token from OAuthStore.
        if (tokens != null) {
            OAuthStore oAuthStore = OAuthStore.INSTANCE;
            oAuthStore.setAccessToken((String) tokens.getFirst());
            oAuthStore.setRefreshToken((String) tokens.getSecond());
        } else {
            Logger.error("TokenRequest failed with error " + error);
        }
        if (listener != null) {
            listener.invoke(tokens);
        }
        return Unit.INSTANCE;
    }

    public final void exchangeCode(String callback, String codeVerifier, final Function1 completionHandler) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(codeVerifier, "codeVerifier");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        Map query;
        try {
            // The callback is split at '?' and '&', then each part at '=', e.g.
            // ...?code=abc&state=xyz gives code to abc and state to xyz. Values are not
            // percent-decoded, a repeated key keeps its last value, and a part like a=b=c maps a
            // to b.
            Iterable parts = StringsKt.split((CharSequence) StringsKt.split(callback, new String[]{"?"}, false, 0).get(1),
                    new String[]{"&"}, false, 0);
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String part : (Iterable<String>) parts) {
                collection.add(new Pair(StringsKt.split(part, new String[]{"="}, false, 0).get(0),
                        StringsKt.split(part, new String[]{"="}, false, 0).get(1)));
            }
            query = MapsKt.toMap(collection);
        } catch (Exception e) {
            completionHandler.invoke(null);
            return;
        }
        Pair grantType = TuplesKt.to("grant_type", "authorization_code");
        OAuthConfig config = OAuthConfig.INSTANCE;
        Pair clientId = TuplesKt.to("client_id", config.getClientId());
        Pair clientSecret = TuplesKt.to("client_secret", config.getClientSecret());
        Pair verifier = TuplesKt.to("code_verifier", codeVerifier);
        Pair redirectUri = TuplesKt.to("redirect_uri", "tbscan://oauth-callback/geocaching");
        // A callback without a code parameter still posts a token request, with an empty code.
        String code = (String) query.get("code");
        postTokenRequest(MapsKt.mapOf(grantType, clientId, clientSecret, verifier, redirectUri, TuplesKt.to("code", code == null ? "" : code)),
                (tokens, error) -> onCodeExchanged(completionHandler, (Pair) tokens, (VolleyError) error));
    }

    private static final Unit onCodeExchanged(Function1 completionHandler, Pair tokens, VolleyError error) {
        // Same storage step as onTokensRefreshed, but this handler is required and always called.
        if (tokens != null) {
            OAuthStore oAuthStore = OAuthStore.INSTANCE;
            oAuthStore.setAccessToken((String) tokens.getFirst());
            oAuthStore.setRefreshToken((String) tokens.getSecond());
        } else {
            Logger.error("TokenRequest failed with error " + error);
        }
        completionHandler.invoke(tokens);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
