/*
 * Abstract base for age gates. Each one names itself, its domain and its sandbox platform, and
 * fetches an age range inside a coroutine.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

abstract class BaseAgeGate {
    abstract val name: String
    abstract val domain: String
    abstract val platformSandbox: MRGSPlatform

    abstract suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse
}
