/*
 * Builds the payment page link from the service host, with the purchase bundle as query parameters
 * and a fixed return URL.
 */
package games.my.mrgs.billing.internal.mygames

import android.net.Uri
import android.os.Bundle
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl

internal object MarketLinks {
    /** The deeplink that brings the payment page back to CustomTabActivity (see the manifest). */
    const val RETURN_URL = "mrgsmygames://billing"

    @Suppress("DEPRECATION")
    fun makeMarketLink(data: Bundle): String {
        val builder = Uri.parse((MRGService.getInstance() as MRGServiceImpl).host + "/mygames/pay").buildUpon()
        // Keys are sorted so the same bundle always yields the same link. Bundle.get is
        // deprecated, hence the suppression.
        for (key in data.keySet().sorted()) {
            builder.appendQueryParameter(key, data.get(key).toString())
        }
        return builder.appendQueryParameter("return_url", RETURN_URL).build().toString()
    }
}
