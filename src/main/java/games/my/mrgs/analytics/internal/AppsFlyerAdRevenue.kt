/*
 * Logs an ad revenue event through the AppsFlyer wrapper of the analytics singleton.
 */
package games.my.mrgs.analytics.internal

import games.my.mrgs.analytics.MRGSAnalytics

object AppsFlyerAdRevenue {
    fun logAdRevenue(
        monetizationNetwork: String?,
        mediationNetwork: String?,
        currencyIso4217Code: String?,
        revenue: Double,
        paramsMap: Map<String, String>?
    ) {
        // The caller's params are copied first, so the fixed af_ keys below overwrite any entry
        // with the same name; a null map starts empty.
        val values = HashMap<String, Any?>(paramsMap.orEmpty())
        values["af_monetization_network"] = monetizationNetwork
        values["af_mediation_network"] = mediationNetwork
        values["af_currency"] = currencyIso4217Code
        values["af_revenue"] = revenue
        MRGSAnalytics.getInstance().appsFlyer.sendEvent("af_ad_revenue", values)
    }
}
