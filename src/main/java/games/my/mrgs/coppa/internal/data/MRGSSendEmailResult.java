/*
 * Keeps the email field of the server's reply to a send request, or an empty string when the reply
 * lacks it.
 */
package games.my.mrgs.coppa.internal.data;

import org.json.JSONObject;

public final class MRGSSendEmailResult {
    private final String email;

    private MRGSSendEmailResult(String email) {
        this.email = email;
    }

    public static MRGSSendEmailResult from(JSONObject json) {
        return new MRGSSendEmailResult(json.optString("email"));
    }

    public String getEmail() {
        return email;
    }
}
