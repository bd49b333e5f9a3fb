/*
 * Runs a My.Games billing page in a browser or Custom Tab and reports the outcome to the app as a
 * package-local broadcast. launch packs the purchase data, the browser choice and a fallback
 * ResultReceiver into one intent. onCreate then opens the market link for result with request code
 * 101. The page's return deeplink arrives either through onNewIntent or as the starting intent,
 * and handleDeeplink records its code, message and purchase data and then finishes. A canceled tab
 * result finishes after a short delay, and onDestroy sends the final PURCHASES_UPDATED broadcast
 * at most once.
 */
package games.my.mrgs.billing.internal.mygames

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import androidx.core.os.BundleCompat
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.launchCustomTabForResult
import games.my.mrgs.internal.utils.requireNotEmpty

internal class CustomTabActivity : Activity() {

    /**
     * Main-thread handler used only for the delayed finish after a canceled tab.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pendingRunnable: Runnable? = null
    /**
     * True once a VIEW deeplink was parsed; onDestroy uses it to choose between broadcasting the
     * stored result and a synthetic cancel.
     */
    private var deeplinkHandled = false
    // Treated as canceled until a deeplink reports otherwise.
    private var responseCode: Int = 1
    private var responseMessage: String = ""
    private var purchaseData: String? = null
    private var waitingForResult = false
    /**
     * Guards onDestroy so the broadcast goes out at most once.
     */
    private var resultSent = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only the canceled result of the 101 launch schedules a finish, and only when the
        // activity is not already finishing; other result codes leave it open for the deeplink.
        if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED && !isFinishing) {
            // Give onNewIntent a chance to deliver the deeplink before finishing.
            pendingRunnable = Runnable {
                finishAfterResult(requestCode, this)
            }
            handler.postDelayed(pendingRunnable!!, 150L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onCreate $savedInstanceState")
        super.onCreate(savedInstanceState)
        launchBillingDialog(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity reports, not one destroyed for recreation.
        if (isFinishing && !resultSent) {
            resultSent = true
            // Nothing is broadcast when no page was ever opened and no successful deeplink
            // arrived, for example when MRGService was uninitialized or the launch failed and the
            // fallback receiver was told instead.
            if (waitingForResult || responseCode == 0) {
                val intent = Intent("games.my.mrgs.mygames.billing.PURCHASES_UPDATED")
                // Limiting the broadcast to the app's own package keeps it from reaching other
                // apps.
                intent.setPackage(applicationContext.packageName)
                if (deeplinkHandled) {
                    intent.putExtra("response_code", responseCode)
                    intent.putExtra("response_message", responseMessage)
                    intent.putExtra("inapp_purchase_data", purchaseData)
                } else { // the dialog has been canceled by the user
                    intent.putExtra("response_code", 1)
                    val extraParams = this.intent.getBundleExtra("extra_params")
                    val extraData = requireNotNull(extraParams?.getBundle("extra_params.data"))
                    // Without a deeplink, PurchaseDataCodec builds the purchase data from the
                    // original launch extras, paired with response code 1.
                    intent.putExtra("inapp_purchase_data", PurchaseDataCodec.createPurchaseData(extraData))
                    intent.putExtra("response_message", "Billing dialog closed.")
                }
                sendBroadcast(intent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onNewIntent $intent")
        // Dropping the pending runnable stops the delayed cancel path from finishing the activity
        // before this deeplink is handled.
        pendingRunnable?.let {
            handler.removeCallbacks(it)
            pendingRunnable = null
        }
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only this flag survives recreation, so responseCode, responseMessage and purchaseData
        // fall back to their defaults in a recreated activity.
        outState.putBoolean("extra_key.waiting_for_result", waitingForResult)
        super.onSaveInstanceState(outState)
    }

    private fun launchBillingDialog(savedInstanceState: Bundle?) {
        if (!MRGService.getInstance().isInitialized) {
            Log.d("MRGService", "MRGService is not initialized")
            finishIfNeeded()
            return
        }

        // savedInstanceState is null only on first creation; a recreated activity does not open
        // the page again and just restores waitingForResult.
        if (savedInstanceState == null) {
            val extraParams = intent.getBundleExtra("extra_params")
            // Missing extras mean the activity was started directly by the deeplink rather than by
            // launch, so the starting intent itself is parsed.
            if (extraParams != null) {
                val extraData = requireNotNull(extraParams.getBundle("extra_params.data"))
                val browserPackage = extraParams.getString("extra_params.browser_package")
                    .requireNotEmpty()
                // The fallback receiver gets RESULT_CANCELED with no data whenever neither the
                // browser nor the Custom Tab can be opened.
                val fallback = requireNotNull(BundleCompat.getParcelable(extraParams, "extra_params.fallback", ResultReceiver::class.java))

                val url = MarketLinks.makeMarketLink(extraData)
                val uri = Uri.parse(url)
                // BROWSER_ONLY opens the link with a plain ACTION_VIEW intent. Any other value
                // names the browser package given to launchCustomTabForResult, and a false return
                // from it counts as a launch failure.
                if (BROWSER_ONLY == browserPackage) {
                    try {
                        MRGSLog.d("MyGamesBilling launch browser $uri")
                        startActivityForResult(Intent(Intent.ACTION_VIEW, uri), 101)
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSMyGamesBillingCustomTabActivity couldn't launch browser: $browserPackage", e)
                        fallback.send(Activity.RESULT_CANCELED, null)
                        finishIfNeeded()
                        return
                    }
                } else {
                    MRGSLog.d("MRGSMyGamesBillingCustomTabActivity try launch custom tab: $uri")
                    if (!launchCustomTabForResult(this, uri, 101, browserPackage)) {
                        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity couldn't launch custom tab: $browserPackage")
                        fallback.send(Activity.RESULT_CANCELED, null)
                        finishIfNeeded()
                        return
                    }
                }
                // Reached only after a successful launch; this flag makes onDestroy broadcast a
                // cancel if no deeplink follows.
                waitingForResult = true
            } else {
                handleDeeplink(intent)
            }
        } else {
            waitingForResult = savedInstanceState.getBoolean("extra_key.waiting_for_result")
        }
    }

    private fun handleDeeplink(intent: Intent) {
        // Intents other than ACTION_VIEW are ignored without finishing, and deeplinkHandled stays
        // false.
        if (Intent.ACTION_VIEW != intent.action) {
            MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#tryHandleDeeplink failed, cause: unknown action")
            return
        }
        deeplinkHandled = true
        MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#tryHandleDeeplink url: ${intent.dataString}")
        val result = DeeplinkParser.parseResult(intent)
        responseCode = result.responseCode
        // A success code with empty purchase data is downgraded to code 6. Messages come from the
        // parsed result only for codes other than 0 and 1, so a parse failure keeps its own
        // message and a cancel keeps an empty one. For example, result code 3 stores
        // result.responseMessage.
        if (result.responseCode == 0) {
            purchaseData = DeeplinkParser.parsePurchaseData(intent)
            if (purchaseData.isNullOrEmpty()) {
                responseCode = 6
                responseMessage = "Couldn't parse purchase data."
            }
        }
        if (0 != result.responseCode
                && 1 != result.responseCode) {
            responseMessage = result.responseMessage
        }
        // An optional redirect URI in the deeplink is opened; if that fails, the failure is only
        // logged and the recorded result stays as it is.
        val uri = DeeplinkParser.parseRedirectUri(intent.dataString)
        if (uri != null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#Redirect to uri: $uri failed, cause: ${e.message}")
            }
        }
        finishIfNeeded()
    }

    private fun finishIfNeeded() {
        if (!isFinishing) {
            finish()
        }
    }

    companion object {
        const val BROWSER_ONLY = "browser_only"

        /**
         * Runs from the delayed runnable and finishes unless something else already did.
         */
        private fun finishAfterResult(requestCode: Int, activity: CustomTabActivity) {
            MRGSLog.d("MRGSMyGamesBillingCustomTabActivity#onActivityResult with resultCode: $requestCode")
            activity.finishIfNeeded()
        }

        @JvmStatic
        fun launch(activity: Activity, browserPackage: String, extraData: Bundle, fallback: ResultReceiver) {
            val extras = Bundle()
            extras.putBundle("extra_params.data", extraData)
            extras.putString("extra_params.browser_package", browserPackage)
            extras.putParcelable("extra_params.fallback", fallback)
            val intent = Intent(activity, CustomTabActivity::class.java)
            intent.putExtra("extra_params", extras)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
