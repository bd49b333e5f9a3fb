/*
 * A COPPA flow error with a numeric code. The constructor is private, so instances come only from
 * the two factories, each with a fixed code and message; for example, appIdNotSet gives code 2.
 */
package games.my.mrgs.coppa;

public final class MRGSCOPPAException extends Exception {
    public static final int ACTIVITY_NOT_FOUND = 1;
    public static final int APP_ID_NOT_SET = 2;

    private final int code;

    private MRGSCOPPAException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static MRGSCOPPAException activityNotFound() {
        return new MRGSCOPPAException(ACTIVITY_NOT_FOUND, "Activity cannot be null.");
    }

    public static MRGSCOPPAException appIdNotSet() {
        return new MRGSCOPPAException(APP_ID_NOT_SET, "App id and secret must be set up.");
    }

    public int getCode() {
        return code;
    }
}
