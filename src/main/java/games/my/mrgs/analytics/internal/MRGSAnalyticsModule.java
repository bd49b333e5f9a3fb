/*
 * Plugs analytics into the service: init starts the analytics singleton, records diagnostics, and,
 * only when init reports enabled, registers transfer-manager delegates for payment forwarding and
 * online session tracking. Lifecycle callbacks start analytics and count sessions, while the
 * AppsFlyerProvider methods expose the AppsFlyer id, customer id, ad revenue and metric
 * forwarding. Every method reaches the shared singleton through MRGSAnalytics.getInstance() cast
 * to its implementation class, so that cast must hold.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class MRGSAnalyticsModule extends MRGSLifecycleModule implements AppsFlyerProvider {

    @Override
    public boolean init(
        MRGService service,
        MRGServiceParams serviceParams,
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        Map<String, JSONObject> integrations
    ) {
        final AnalyticsDiagnostic analyticsDiagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class);
        // Params come from explicit module params or the integrations map; the diagnostic records
        // whichever is found.
        final MRGSAppsFlyerParams params = AppsFlyerUtils.findParams(moduleParams, integrations);

        analyticsDiagnostic.setParams(params);

        final MRGServiceImpl serviceImpl = (MRGServiceImpl) service;
        final Context applicationContext = serviceImpl.getContext();
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();

        // This result gates every registration below and is what the module reports back to the
        // service.
        final boolean enabled = analytics.init(applicationContext, serviceParams, params);

        analyticsDiagnostic.setEnabled(enabled);

        final AppsFlyerImpl appsFlyer = (AppsFlyerImpl) analytics.getAppsFlyer();

        // Payment delegates are added only when analytics started and AppsFlyer has payment
        // forwarding on; the three keys route receipt checks and the google and catappult payment
        // additions.
        if (enabled && appsFlyer.isForwardPaymentsEnabled()) {

            analyticsDiagnostic.forwardPaymentsEnabled();

            serviceImpl.registerTransferManagerDelegate("BankCheckReceipt", new BillingCheckHandler());
            serviceImpl.registerTransferManagerDelegate("payments_android_add", new PaymentCheckHandler("google"));
            serviceImpl.registerTransferManagerDelegate("payments_catappult_add", new PaymentCheckHandler("catappult"));
        }

        // Only the diagnostic is marked here; dispatchMetricEvent re-checks the flag on each call
        // instead.
        if (enabled && isForwardMetricsEnabled()) {

            analyticsDiagnostic.forwardMetricsEnabled();
        }

        if (enabled) {

            // Each online notification counts a total session, the same tracking onStart performs.
            serviceImpl.registerTransferManagerDelegate("online", new OnlineActionListener() {
                @Override
                public void onOnline() {
                    final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();

                    analytics.trackTotalSession();
                }
            });
        }

        return enabled;
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.33.0";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11431);
    }

    @Override
    public String getVersionString() {
        // Joins version and build, giving "6.33.0:11431".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(Activity activity) {
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();

        // Runs once at app start, before per-activity onStart session tracking.
        analytics.start(activity);
    }

    @Override
    public void onStart(Activity activity) {
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();

        analytics.trackTotalSession();
    }

    // AppsFlyerProvider implementation

    @Override
    public String getAppsFlyerId() {
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        final AppsFlyerImpl appsFlyer = (AppsFlyerImpl) analytics.getAppsFlyer();

        return appsFlyer.getAppsFlyerId();
    }

    @Override
    public void setCustomerUserId(String customerUserId) {
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        final AppsFlyerImpl appsFlyer = (AppsFlyerImpl) analytics.getAppsFlyer();

        appsFlyer.setCustomerUserId(customerUserId);
    }

    @Override
    public void dispatchMetricEvent(int metricId, int value, int level, int objectId) {

        // Metrics are dropped with a debug log when forwarding is off, whatever init returned.
        if (!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with id: " + metricId);
            return;
        }

        final MRGSMap param = new MRGSMap();

        param.put("metricId", metricId);
        param.put("value", value);
        param.put("level", level);
        param.put("objectId", objectId);

        processMetricAction(param);
    }

    @Override
    public void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {

        if (!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with metric code: " + metricCode);
            return;
        }

        final MRGSMap param = new MRGSMap();

        param.put("metricCode", metricCode);
        param.put("value", value);
        param.put("level", level);
        param.put("objectId", objectId);

        processMetricAction(param);
    }

    private boolean isForwardMetricsEnabled() {
        final AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        final AppsFlyerImpl appsFlyer = (AppsFlyerImpl) analytics.getAppsFlyer();

        return appsFlyer.isForwardMetricsEnabled();
    }

    @Override
    public void logAdRevenue(String monetizationNetwork,
                                String mediationNetwork,
                                String currencyIso4217Code,
                                double revenue,
                                Map<String, String> paramsMap) {
        final MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        // A missing remote config counts as disabled, so ad revenue is skipped until a config has
        // loaded.
        if (config != null && config.isAfAdRevenueReportingEnabled()) {
            AppsFlyerAdRevenue.INSTANCE.logAdRevenue(monetizationNetwork, mediationNetwork, currencyIso4217Code, revenue, paramsMap);
        }
    }

    private void processMetricAction(MRGSMap metricParams) {
        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        final Integer metricId = (Integer) metricParams.get("metricId");
        // Negative ids are dropped silently, with no log.
        if (metricId != null && metricId < 0) {
            return;
        }

        // A numeric id takes priority and becomes the event name as text, e.g. 42 becomes "42";
        // the metric code is used only when no id was put.
        String eventName = metricId == null ? null : String.valueOf(metricId);
        if (eventName == null) {
            eventName = (String) metricParams.get("metricCode");
        }
        // No metric name - nothing to track
        if (eventName == null) {
            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
            return;
        }

        // Metric values are sent as strings
        final Map<String, Object> eventValue = new HashMap<>(4);
        eventValue.put("value", String.valueOf(metricParams.get("value")));
        eventValue.put("level", String.valueOf(metricParams.get("level")));
        // Level is sent twice, under its own key and as af_level, e.g. level 3 gives both "3".
        eventValue.put("af_level", String.valueOf(metricParams.get("level")));
        eventValue.put("objectId", String.valueOf(metricParams.get("objectId")));

        analytics.getAppsFlyer().sendEvent(eventName, eventValue);
    }
}
