/*
 * Transfer delegate that forwards a purchase, taking the store from the message itself.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.TransferManagerDelegate;

/**
 * Like PaymentCheckHandler, for receipts whose store the message names.
 */
final class BillingCheckHandler implements TransferManagerDelegate {
    @Override
    public void onTransferMessage(MRGSMap message) {
        // A message without a store key passes null.
        PaymentCheckHandler.sendPurchase(message, message.get("store"));
    }
}
