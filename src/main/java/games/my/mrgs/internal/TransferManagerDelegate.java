/*
 * Callback type that MRGServiceImpl keys by action and feeds from transfer answers.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * Gets, on the UI thread, each server message whose action it was registered for.
 */
public interface TransferManagerDelegate {
    void onTransferMessage(MRGSMap message);
}
