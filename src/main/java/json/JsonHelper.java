package json;

import org.json.JSONObject;

public final class JsonHelper {
    private JsonHelper() {
    }

    /**
     * The string under key, or null when the key is missing or JSON null.
     */
    public static String getStringOrNull(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
