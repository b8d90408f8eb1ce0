/*
 * Holds the OAuth client id, client secret, authorize URL and token URL that OAuthManager reads,
 * each produced by StringDecoder.decode from a numeric key. The values are fixed once when the
 * class is initialized, and the getters return them unchanged without any check.
 */
package app.auth;

import strings.StringDecoder;

import trackable.api.GeocacheApi;

public final class OAuthConfig {
    private static final String firstConstant = StringDecoder.decode(-3285983945L);
    private static final String secondConstant = StringDecoder.decode(-162199773897L);
    private static final String thirdConstant = StringDecoder.decode(-321113563849L);
    private static final String fourthConstant = StringDecoder.decode(-544451863241L);
    private static final String fifthConstant = StringDecoder.decode(-729135456969L);
    private static final String sixthConstant = StringDecoder.decode(-888049246921L);
    private static final String seventhConstant = StringDecoder.decode(-1046963036873L);
    private static final String eighthConstant = StringDecoder.decode(-1253121467081L);
    public static final String sharedConstant = StringDecoder.decode(-1403445322441L);
    public static final OAuthConfig INSTANCE = new OAuthConfig();
    private static final String clientId;
    private static final String clientSecret;
    private static final String authorizeUrl;
    private static final String tokenUrl;

    // Debug builds use a separate set of OAuth settings.
    static {
        // Debug mode is read only during class initialization, so switching it later does not
        // change these four values for the life of the process.
        GeocacheApi geocacheApi = GeocacheApi.INSTANCE;
        // Each value picks one of two keys with the same debug check, giving one consistent set
        // per mode; the id, secret and URLs must come from the same set to work together.
        clientId = StringDecoder.decode(geocacheApi.isDebugMode() ? -1553769177801L : -1712682967753L);
        clientSecret = StringDecoder.decode(geocacheApi.isDebugMode() ? -1871596757705L : -2030510547657L);
        authorizeUrl = StringDecoder.decode(geocacheApi.isDebugMode() ? -2189424337609L : -2412762637001L);
        tokenUrl = StringDecoder.decode(geocacheApi.isDebugMode() ? -2618921067209L : -2803604660937L);
    }

    private OAuthConfig() {
    }

    public final String getTokenUrl() {
        return tokenUrl;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getClientSecret() {
        return clientSecret;
    }

    public final String getAuthorizeUrl() {
        return authorizeUrl;
    }
}
