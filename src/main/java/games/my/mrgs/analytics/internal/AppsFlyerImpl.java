/*
 * Thin wrapper over the AppsFlyerLib singleton that keeps the context and the forwarding flags
 * taken at init. The flags are copied once, so later changes to the params object have no effect
 * here. sendEvent and getAppsFlyerId use the stored context, so init must come first.
 */
package games.my.mrgs.analytics.internal;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;

import java.util.Map;

final class AppsFlyerImpl implements MRGSAppsFlyer {
    private Context context;
    private boolean forwardPaymentsEnabled;
    private boolean forwardMetricsEnabled;

    void init(Context context, MRGSAppsFlyerParams params) {
        this.context = context;
        forwardPaymentsEnabled = params.isForwardPaymentsEnabled();
        forwardMetricsEnabled = params.isForwardMetricsEnabled();
        AppsFlyerLib.getInstance().init(params.getDevKey(), context);
    }

    boolean isForwardPaymentsEnabled() {
        return forwardPaymentsEnabled;
    }

    boolean isForwardMetricsEnabled() {
        return forwardMetricsEnabled;
    }

    String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    void setCustomerUserId(String customerUserId) {
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> eventValues) {
        // The values map goes to the SDK as given, with no filtering of null entries.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }
}
