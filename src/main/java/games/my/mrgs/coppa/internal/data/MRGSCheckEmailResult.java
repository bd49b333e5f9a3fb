/*
 * Parses the server's answer to an email check into a map from email to status.
 */
package games.my.mrgs.coppa.internal.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MRGSCheckEmailResult {
    public static final String ACCEPTED = "accepted";
    public static final String DECLINED = "declined";

    private final Map<String, String> statuses;

    private MRGSCheckEmailResult(Map<String, String> statuses) {
        this.statuses = statuses;
    }

    public static MRGSCheckEmailResult from(JSONArray json) {
        Map<String, String> statuses = new HashMap<>();
        for (int i = 0; i < json.length(); i++) {
            // Non-object entries are skipped; a missing email or status becomes an empty string.
            JSONObject entry = json.optJSONObject(i);
            if (entry != null) {
                // A repeated email keeps its last status; for example, accepted followed by
                // declined leaves declined.
                statuses.put(entry.optString("email"), entry.optString("status"));
            }
        }
        return new MRGSCheckEmailResult(statuses);
    }

    /**
     * Each email's status: accepted, declined or pending.
     */
    public Map<String, String> getStatuses() {
        return statuses;
    }
}
