/*
 * Posts JSON through HttpUtils to the host plus a fixed path, then parses the reply. Each body
 * starts with the app id and secret, read from the providers at call time, and then adds the
 * call's own fields. Both calls report to the callback on the calling thread before returning.
 */
package games.my.mrgs.coppa.internal.api;

import games.my.mrgs.coppa.internal.AppIdProvider;
import games.my.mrgs.coppa.internal.AppSecretProvider;
import games.my.mrgs.internal.utils.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoppaApiImpl implements CoppaApi {
    private final AppIdProvider appIdProvider;
    private final AppSecretProvider appSecretProvider;
    private final String host;

    public CoppaApiImpl(AppIdProvider appIdProvider, AppSecretProvider appSecretProvider, String host) {
        this.appIdProvider = appIdProvider;
        this.appSecretProvider = appSecretProvider;
        this.host = host;
    }

    /**
     * Asks the server to mail the parent; code is the language of the mail.
     */
    @Override
    public void createEmail(String email, String code, Callback<JSONObject> callback) {
        JSONObject answer;
        try {
            // The body holds appId, secret, email and code; the reply must parse as a JSON object,
            // or onFailure gets the parse error.
            answer = new JSONObject(post("/coppa/email/create", request().put("email", email).put("code", code)));
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is not turned into
        // onFailure.
        callback.onSuccess(answer);
    }

    @Override
    public void checkEmail(List<String> emails, Callback<JSONArray> callback) {
        JSONArray answer;
        try {
            // Here the reply must parse as a JSON array; anything else reaches onFailure.
            answer = new JSONArray(post("/coppa/email/check", request().put("emails", new JSONArray(emails))));
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(answer);
    }

    private JSONObject request() throws Exception {
        return new JSONObject().put("appId", appIdProvider.get()).put("secret", appSecretProvider.get());
    }

    private String post(String path, JSONObject body) throws Exception {
        return HttpUtils.post(host + path, body);
    }
}
