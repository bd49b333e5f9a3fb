/*
 * Exposes one eagerly created AnalyticsImpl as the analytics singleton, along with its AppsFlyer
 * wrapper.
 */
package games.my.mrgs.analytics;

import games.my.mrgs.analytics.internal.AnalyticsImpl;

public abstract class MRGSAnalytics {
    private static final MRGSAnalytics instance = new AnalyticsImpl();

    public static MRGSAnalytics getInstance() {
        return instance;
    }

    public abstract MRGSAppsFlyer getAppsFlyer();
}
