/*
 * Transfer delegate bound to a fixed store name; it turns a server purchase answer into an
 * af_purchase event.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.internal.TransferManagerDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards a purchase that the server confirmed to AppsFlyer.
 */
class PaymentCheckHandler implements TransferManagerDelegate {
    private final String store;

    PaymentCheckHandler(String store) {
        this.store = store;
    }

    @Override
    public void onTransferMessage(MRGSMap message) {
        sendPurchase(message, store);
    }

    static void sendPurchase(MRGSMap message, Object store) {
        // Only the exact string ok passes; a missing status or any other value is logged and
        // dropped.
        if (!"ok".equals(message.get("status"))) {
            MRGSLog.d("MRGSAnalytics payment not confirmed: " + message);
            return;
        }
        Map<String, Object> values = new HashMap<>();
        // Price, currency and product id are copied as raw objects, so a missing key sends a null
        // value.
        values.put("af_revenue", message.get("price"));
        values.put("af_currency", message.get("currency"));
        values.put("af_content_id", message.get("productId"));
        values.put("store", store);
        MRGSAnalytics.getInstance().getAppsFlyer().sendEvent("af_purchase", values);
    }
}
