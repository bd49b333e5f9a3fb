/*
 * Reads a billing result returned through a deeplink: the response code and message, the purchase
 * data, and a nested redirect URI.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri

internal object DeeplinkParser {
    private const val ERROR = 6

    class Result(val responseCode: Int, val responseMessage: String)

    /** A missing or malformed response_code counts as an error. */
    fun parseResult(intent: Intent): Result {
        val uri = intent.data
        /**
         * A missing URI, a missing parameter or non-numeric text such as abc all fall back to
         * ERROR.
         */
        val code = uri?.getQueryParameter("response_code")?.toIntOrNull() ?: ERROR
        return Result(code, uri?.getQueryParameter("response_message").orEmpty())
    }

    fun parsePurchaseData(intent: Intent): String? = intent.data?.getQueryParameter("purchase_data")

    /**
     * Unwraps the redirect_uri parameter into its own Uri; returns null when url is null or has no
     * such parameter.
     */
    fun parseRedirectUri(url: String?): Uri? =
        url?.let { Uri.parse(it).getQueryParameter("redirect_uri") }?.let { Uri.parse(it) }
}
