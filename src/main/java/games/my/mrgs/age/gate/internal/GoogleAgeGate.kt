/*
 * Asks Google Play's Age Signals service for the user's age range and turns its callback-based
 * task into a suspending call. requestAgeRange switches to the IO dispatcher and gets the lazily
 * created AgeSignalsManager through getAgeManager. It then sends a default request and suspends
 * until the success or failure listener resumes it. Successful results are wrapped in
 * AgeRangeResponse, and Play errors are rewrapped in this package's exception types before
 * reaching the caller.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class GoogleAgeGate : BaseAgeGate() {
    override val name = "MRGSGoogleAgeGate"
    override val domain = "com.google"
    override val platformSandbox = MRGSPlatform.ANDROID

    /**
     * Cached manager, null until getAgeManager first runs and then reused for every later request
     * on this instance.
     */
    private var ageSignalsManager: AgeSignalsManager? = null

    /**
     * Double-checked creation: the unlocked read returns a cached manager quickly, and the second
     * read inside synchronized(this) stops two racing callers from each building one. Only the
     * context passed on the first call is used to create the manager; later contexts are ignored.
     */
    fun getAgeManager(context: Context): AgeSignalsManager {
        return ageSignalsManager ?: run {
            synchronized(this) {
                ageSignalsManager ?: run {
                    val manager = AgeSignalsManagerFactory.create(context)
                    ageSignalsManager = manager
                    manager
                }
            }
        }
    }

    /**
     * Запрашивает диапазон возраста пользователя.
     *
     * @param context Контекст приложения.
     *
     * @return Диапазон возраста пользователя.
     */
    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse =
        withContext(Dispatchers.IO) {
            Log.d("MRGService", "[$name] [MRGSAgeGate] requestAgeRange: calling Google AgeSignals API")

            suspendCancellableCoroutine { continuation ->
                try {
                    val manager = getAgeManager(context)
                    // A request built with no options set, so the library defaults apply.
                    val request = AgeSignalsRequest.builder().build()

                    manager.checkAgeSignals(request)
                        .addOnSuccessListener { result ->
                            Log.d(
                                "MRGService",
                                "[$name] [MRGSAgeGate] AgeSignals success status=${result.userStatus()} " +
                                        "lower=${result.ageLower()} upper=${result.ageUpper()}"
                            )

                            val response = AgeRangeResponse { result }
                            // Resumes only while the surrounding withContext scope is still
                            // active, so a callback that arrives after cancellation leaves the
                            // continuation alone.
                            if (isActive) {
                                continuation.resume(response)
                            }
                        }
                        .addOnFailureListener { exception ->
                            Log.d(
                                "MRGService",
                                "[$name] [MRGSAgeGate] AgeSignals failure: ${exception.message}",
                                exception
                            )

                            val message = exception.message ?: "unknown error"

                            // Play errors keep their numeric code: an AgeSignalsException's
                            // errorCode goes into AgeRangeApiException, and a common
                            // ApiException's statusCode goes into this package's own ApiException.
                            // Both carry the message, or "unknown error" when it is null. Any
                            // other throwable is passed on unchanged.
                            val mapped = when (exception) {
                                is AgeSignalsException -> AgeRangeApiException(exception.errorCode, message)
                                is ApiException -> games.my.mrgs.age.gate.internal.exceptions.ApiException(
                                    exception.statusCode,
                                    message
                                )
                                else -> exception
                            }

                            if (isActive) {
                                continuation.resumeWithException(mapped)
                            }
                        }
                } catch (exception: Throwable) {
                    // Synchronous failures, such as manager creation or the builder throwing,
                    // reach the caller the same way as listener failures but skip the code
                    // mapping.
                    if (isActive) {
                        continuation.resumeWithException(exception)
                    }
                }
            }
        }
}
