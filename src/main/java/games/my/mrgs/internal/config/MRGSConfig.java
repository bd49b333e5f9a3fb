/*
 * Read-only view of the remote config JSON; a missing flag reads as false.
 */
package games.my.mrgs.internal.config;

import org.json.JSONObject;

public final class MRGSConfig {
    private final JSONObject json;

    MRGSConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isAfAdRevenueReportingEnabled() {
        return json.optBoolean("afAdRevenueReportingEnabled");
    }
}
