/*
 * Analytics module backed by the AppsFlyer SDK. init checks the params and hands them to
 * AppsFlyerImpl, start begins the SDK session for an activity, and trackTotalSession keeps a
 * session counter on the device and reports it. init must succeed before trackTotalSession,
 * because the context used for preferences is stored there.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsImpl extends MRGSAnalytics {
    private static final String PREFS = "games.my.mrgs.analytics";
    private static final String KEY_TOTAL_SESSIONS = "total_sessions";

    /**
     * Created together with the module, so getAppsFlyer returns the same wrapper whether or not
     * init succeeded.
     */
    private final AppsFlyerImpl appsFlyer = new AppsFlyerImpl();
    private Context context;

    /**
     * Starts AppsFlyer; false without params or a dev key.
     */
    boolean init(Context context, MRGServiceParams serviceParams, MRGSAppsFlyerParams params) {
        if (params == null || MRGSStringUtils.isEmpty(params.getDevKey())) {
            MRGSLog.d("MRGSAnalytics is disabled: no AppsFlyer dev key");
            return false;
        }
        this.context = context;
        appsFlyer.init(context, params);
        return true;
    }

    @Override
    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    void start(Activity activity) {
        AppsFlyerLib.getInstance().start(activity);
    }

    void trackTotalSession() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The counter starts at 0, so the first call stores 1; a stored 4 becomes 5 and is sent as
        // count 5.
        int sessions = prefs.getInt(KEY_TOTAL_SESSIONS, 0) + 1;
        prefs.edit().putInt(KEY_TOTAL_SESSIONS, sessions).apply();

        Map<String, Object> values = new HashMap<>();
        values.put("count", sessions);
        appsFlyer.sendEvent("total_session", values);
    }
}
