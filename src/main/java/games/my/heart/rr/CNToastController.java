/*
 * Counts started and stopped activities app-wide and, when the count drops to zero while the
 * static Enabled flag is set, shows a short toast containing the app title.
 */
package games.my.heart.rr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class CNToastController implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "CNToastController";

    /**
     * Public and static, so any code can silence the toast at runtime; it is read on every stop.
     */
    public static boolean Enabled = true;

    /**
     * Counting starts at 1, so a stop with no matching start brings it to 0 and triggers the
     * toast.
     */
    private int mNumActive = 1;
    private String mAppTitle;

    public static void initialize(Activity activity, String appTitle) {
        // Registering on the Application makes the callbacks cover every activity, not only the
        // one passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(new CNToastController(appTitle));
    }

    public CNToastController(String title) {
        mAppTitle = title;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {}
    public void onActivityDestroyed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    public void onActivityStarted(Activity activity) {
        mNumActive++;
        Log.d(TAG, "Activity started. Active " + mNumActive);
    }

    public void onActivityStopped(Activity activity) {
        mNumActive--;
        Log.d(TAG, "Activity stopped. Active=" + mNumActive + " Enabled=" + Enabled);

        // Fires only on the transition to zero; further stops push the count negative and show
        // nothing.
        if (mNumActive == 0 && Enabled) {
            Log.d(TAG, "App went to background");
            Toast.makeText(activity.getBaseContext(), String.format("“%s”仍在后台运行，如需回到游戏，请切回游戏进程。", mAppTitle), Toast.LENGTH_SHORT).show();
        }
    }
}
