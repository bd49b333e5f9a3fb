/*
 * Public COPPA facade: a lazily created singleton offering setup, listener registration, the show
 * flow and an underage query. Results arrive either through OnShowResultListener, which has
 * separate methods for a result and an error, or through the single-method OnShowResultCallback.
 */
package games.my.mrgs.coppa;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.coppa.internal.CoppaIml;

public abstract class MRGSCOPPA {
    public static final String TAG = "MRGSCOPPA";

    private static MRGSCOPPA instance;

    /**
     * Created on first use, after MRGService has started, since it takes the server address then.
     */
    public static synchronized MRGSCOPPA getInstance() {
        // synchronized keeps two threads from each creating an instance on first use.
        if (instance == null) {
            instance = new CoppaIml();
        }
        return instance;
    }

    public abstract void setUp(String appId, String appSecret);

    public abstract void setOnShowResultListener(OnShowResultListener listener);

    public abstract MRGSCOPPAParameters getParameters();

    public abstract void showCoppaFlowIfNeed(Activity activity);

    public abstract void showCoppaFlowIfNeed(Activity activity, OnShowResultCallback callback);

    public abstract MRGSCOPPAUserUnderage isUnderage(Context context);

    public interface OnShowResultListener {
        void onShowResult(MRGSCOPPAShowResult result);

        void onShowError(MRGSCOPPAException error);
    }

    /**
     * Gets either a result or an error; the other is null.
     */
    public interface OnShowResultCallback {
        void onResult(MRGSCOPPAShowResult result, MRGSCOPPAException error);
    }
}
