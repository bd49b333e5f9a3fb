/*
 * Interface with no implementation in this code. Metric events come in two overloads that differ
 * only in whether the metric is named by a number or a code. Ad revenue takes two network names, a
 * currency code, an amount and extra string parameters.
 */
package games.my.mrgs.internal.appsflyer;

import java.util.Map;

public interface AppsFlyerProvider {
    String getAppsFlyerId();

    void setCustomerUserId(String customerUserId);

    void dispatchMetricEvent(int metricId, int value, int level, int objectId);

    void dispatchMetricEvent(String metricCode, int value, int level, int objectId);

    void logAdRevenue(String monetizationNetwork,
                      String mediationNetwork,
                      String currencyIso4217Code,
                      double revenue,
                      Map<String, String> paramsMap);
}
