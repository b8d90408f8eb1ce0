package strings;

import trackable.api.GeocacheApi;

/**
 * Stands where the app's hidden-string decoder was: it decodes nothing. With the local server
 * setting (GeocacheApi.getLocalServer(), system property "tbscan.server") it answers OAuthConfig's
 * ids for sign-in at that server; otherwise, and for every other id, it answers null.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long id) {
        String server = GeocacheApi.INSTANCE.getLocalServer();
        if (server == null) {
            return null;
        }
        if (id == -1553769177801L || id == -1712682967753L) {
            return "tbscan-local";
        }
        if (id == -1871596757705L || id == -2030510547657L) {
            return "tbscan-local-secret";
        }
        if (id == -2189424337609L || id == -2412762637001L) {
            return server + "/oauth/authorize";
        }
        if (id == -2618921067209L || id == -2803604660937L) {
            return server + "/oauth/token";
        }
        return null;
    }
}
