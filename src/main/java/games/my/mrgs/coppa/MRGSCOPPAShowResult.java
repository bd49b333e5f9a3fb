/*
 * Immutable outcome of a COPPA show request: whether the flow was displayed and, if it was not,
 * the reason.
 */
package games.my.mrgs.coppa;

public final class MRGSCOPPAShowResult {
    /**
     * Why the flow was not shown; UNKNOWN when it was.
     */
    public enum Reason {
        UNKNOWN,
        USER_OVERAGED,
        OUTSIDE_SCOPE_COPPA,
        AGREEMENT_ACCEPTED,
        NO_AGREEMENT_UPDATES
    }

    /**
     * ResultHandler.sendShown pairs true with UNKNOWN, while not-shown results carry a specific
     * reason.
     */
    private final boolean shown;
    private final Reason reason;

    public MRGSCOPPAShowResult(boolean shown, Reason reason) {
        this.shown = shown;
        this.reason = reason;
    }

    public boolean isShown() {
        return shown;
    }

    public Reason getReason() {
        return reason;
    }
}
