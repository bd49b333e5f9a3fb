/*
 * Holds the app id and secret, fixed at construction, and an optional host that stays null until
 * setHost is called.
 */
package games.my.mrgs;

public final class MRGServiceParams {
    private final String appId;
    private final String appSecret;
    /**
     * Unlike the id and secret, this field is mutable, and callers read it through getHost.
     */
    private String host;

    public MRGServiceParams(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * The MRGS server's address, e.g. "https://mrgs.example"; requests go to paths below it.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
