/*
 * Wraps the JSON entry for one language and looks texts up by key.
 */
package games.my.mrgs.coppa.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One language's page texts, from an entry of coppa/mrgscoppa_langs.json.
 */
public final class Localization {
    private final JSONObject json;

    public Localization(JSONObject json) throws JSONException {
        // This line only checks that the key exists: a missing language throws JSONException, so
        // an entry without one cannot be built.
        json.getString("language");
        this.json = json;
    }

    public String getLanguage() {
        return json.optString("language");
    }

    /**
     * The text for the key, or the key itself when the entry lacks it.
     */
    public String get(String key) {
        return json.optString(key, key);
    }
}
