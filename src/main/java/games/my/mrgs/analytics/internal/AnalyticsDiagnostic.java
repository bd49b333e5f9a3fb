/*
 * Records the params and switches the analytics module saw at start. The forwarding flags only go
 * one way: once set to true, nothing here sets them back to false.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;

/**
 * What the analytics module saw at start, for integration checks.
 */
final class AnalyticsDiagnostic {
    private MRGSAppsFlyerParams params;
    private boolean enabled;
    private boolean forwardPayments;
    private boolean forwardMetrics;

    void setParams(MRGSAppsFlyerParams params) {
        this.params = params;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void forwardPaymentsEnabled() {
        forwardPayments = true;
    }

    void forwardMetricsEnabled() {
        forwardMetrics = true;
    }
}
