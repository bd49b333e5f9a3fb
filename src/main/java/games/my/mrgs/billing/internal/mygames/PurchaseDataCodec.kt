/*
 * Serializes every bundle entry into one JSON object string, letting JSONObject.wrap convert
 * arrays, collections and maps.
 */
package games.my.mrgs.billing.internal.mygames

import android.os.Bundle
import org.json.JSONObject

internal object PurchaseDataCodec {
    @Suppress("DEPRECATION")
    fun createPurchaseData(data: Bundle): String {
        val json = JSONObject()
        for (key in data.keySet()) {
            json.put(key, JSONObject.wrap(data.get(key)))
        }
        return json.toString()
    }
}
