/*
 * Start params for the AppsFlyer module. The dev key is fixed at construction, while the two
 * forwarding flags default to false and can be set before the params are handed to the service.
 */
package games.my.mrgs.analytics;

import games.my.mrgs.MRGSModuleParams;

public final class MRGSAppsFlyerParams extends MRGSModuleParams {
    private final String devKey;
    private boolean forwardPaymentsEnabled;
    private boolean forwardMetricsEnabled;

    public MRGSAppsFlyerParams(String devKey) {
        this.devKey = devKey;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isForwardPaymentsEnabled() {
        return forwardPaymentsEnabled;
    }

    /**
     * Purchases that the server confirms go to AppsFlyer as purchase events.
     */
    public void setForwardPaymentsEnabled(boolean enabled) {
        forwardPaymentsEnabled = enabled;
    }

    public boolean isForwardMetricsEnabled() {
        return forwardMetricsEnabled;
    }

    /**
     * Metric events go to AppsFlyer as events named after the metric.
     */
    public void setForwardMetricsEnabled(boolean enabled) {
        forwardMetricsEnabled = enabled;
    }
}
