/*
 * Checks GoogleAgeGate.requestAgeRange against answers queued on AgeSignalsManager. A result maps
 * to a status and age bounds, and each error type maps to its own exception. Cancelling the
 * caller's coroutine while the answer is pending still lets the job complete.
 */
package games.my.mrgs.age.gate.internal

import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsResult
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import games.my.mrgs.age.gate.internal.exceptions.ApiException as InternalApiException

@RunWith(RobolectricTestRunner::class)
class GoogleAgeGateTest {
    /**
     * Blocks the test thread until the suspending request returns or throws.
     */
    private fun request() = runBlocking { GoogleAgeGate().requestAgeRange(RuntimeEnvironment.getApplication()) }

    @Test
    fun setResultGivesTheRange() {
        // Queues a result with status 1 and ages 13 to 15, then reads it back field by field.
        AgeSignalsManager.setNextAnswer(AgeSignalsResult(1, 13, 15), null)
        val response = request()
        assertEquals(listOf(1, 13, 15), listOf(response.userStatus, response.ageLower, response.ageUpper))
    }

    @Test
    fun errorsAreMapped() {
        // An AgeSignalsException keeps its code, here -9, on the AgeRangeApiException.
        AgeSignalsManager.setNextAnswer(null, AgeSignalsException(-9, "app not owned"))
        assertEquals(-9, assertThrows(AgeRangeApiException::class.java) { request() }.errorCode)

        // An ApiException becomes the internal ApiException, keeping its status and message.
        AgeSignalsManager.setNextAnswer(null, ApiException(7, "network"))
        val api = assertThrows(InternalApiException::class.java) { request() }
        assertEquals(7 to "network", api.statusCode to api.message)

        // Any other exception comes back unchanged.
        AgeSignalsManager.setNextAnswer(null, IllegalStateException("other"))
        assertEquals("other", assertThrows(IllegalStateException::class.java) { request() }.message)

        // With no new answer queued after the previous call, the request fails with code -1 and
        // "API not available".
        val default = assertThrows(AgeRangeApiException::class.java) { request() }
        assertEquals(-1 to "API not available", default.errorCode to default.message)
    }

    @Test
    fun cancellingWhilePendingEndsTheRequest() = runBlocking {
        AgeSignalsManager.setNextPending()
        val job = CoroutineScope(Dispatchers.Default).launch { GoogleAgeGate().requestAgeRange(RuntimeEnvironment.getApplication()) }
        // Polls every 10 ms until something is logged under the MRGService tag, so the cancel
        // lands after the request has begun.
        while (ShadowLog.getLogsForTag("MRGService").isEmpty()) delay(10)
        job.cancel()
        // Fails the test if the cancelled job hasn't completed within 5000 ms.
        withTimeout(5000) { job.join() }
    }
}
