/*
 * Keeps the latest config fetched from the host's /config endpoint for one app id. It loads in the
 * background and swaps the new config in whole through a volatile field.
 */
package games.my.mrgs.internal.config;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.utils.HttpUtils;
import games.my.mrgs.internal.utils.ThreadUtils;

import org.json.JSONObject;

public final class MRGSRemoteConfig {
    private static final MRGSRemoteConfig instance = new MRGSRemoteConfig();

    private volatile MRGSConfig latestConfig;

    public static MRGSRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Null until the server has answered the request made at start.
     */
    public MRGSConfig getLatestConfig() {
        return latestConfig;
    }

    public void load(String host, String appId) {
        // Cleared first, so callers see null rather than an older config while the new request
        // runs; a failed request leaves it null.
        latestConfig = null;
        ThreadUtils.invokeInBackground(() -> {
            try {
                String answer = HttpUtils.post(host + "/config", new JSONObject().put("appId", appId));
                latestConfig = new MRGSConfig(new JSONObject(answer));
            } catch (Exception e) {
                MRGSLog.error("MRGSRemoteConfig couldn't load config", e);
            }
        });
    }
}
