/*
 * Server calls for the COPPA email consent flow: ask the server to mail a parent, and check the
 * answers.
 */
package games.my.mrgs.coppa.internal.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's COPPA calls; each blocks, so call it off the UI thread.
 */
public interface CoppaApi {
    void createEmail(String email, String code, Callback<JSONObject> callback);

    void checkEmail(List<String> emails, Callback<JSONArray> callback);
}
