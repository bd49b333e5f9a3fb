/*
 * Turns any transfer message into an onOnline call. The message content is ignored, so every
 * delivery triggers it.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.TransferManagerDelegate;

abstract class OnlineActionListener implements TransferManagerDelegate {
    @Override
    public void onTransferMessage(MRGSMap message) {
        onOnline();
    }

    public abstract void onOnline();
}
