/*
 * Static helpers build a shown result, a not-shown result with a reason, or an error, and post one
 * delivery of it to the UI thread. The listener list is held by reference, so it is read when the
 * posted task runs, not when the helper is called.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPA.OnShowResultListener;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.List;

/**
 * Delivers one flow's outcome to each listener in order, on the UI thread.
 */
public final class ResultHandler {
    private final List<OnShowResultListener> listeners;

    ResultHandler(List<OnShowResultListener> listeners) {
        this.listeners = listeners;
    }

    static void sendResult(ResultHandler handler, Reason reason) {
        deliver(handler, new MRGSCOPPAShowResult(false, reason), null);
    }

    public static void sendShown(ResultHandler handler) {
        deliver(handler, new MRGSCOPPAShowResult(true, Reason.UNKNOWN), null);
    }

    static void sendError(ResultHandler handler, MRGSCOPPAException error) {
        deliver(handler, null, error);
    }

    private static void deliver(ResultHandler handler, MRGSCOPPAShowResult result, MRGSCOPPAException error) {
        MRGSThreadUtil.runOnUiThread(() -> {
            for (OnShowResultListener listener : handler.listeners) {
                // An error goes to onShowError and the result is ignored; both result helpers pass
                // a null error.
                if (error != null) {
                    listener.onShowError(error);
                } else {
                    listener.onShowResult(result);
                }
            }
        });
    }
}
