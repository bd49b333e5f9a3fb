/*
 * Adapts a Play Age Signals result to MRGSAgeRangeResponse. The supplier runs once, during
 * construction, and each getter then reads the stored result.
 */
package games.my.mrgs.age.gate.internal

import com.google.android.play.agesignals.AgeSignalsResult
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

internal class AgeRangeResponse(result: () -> AgeSignalsResult) : MRGSAgeRangeResponse {
    private val result = result()
    override val userStatus get() = result.userStatus()
    override val ageLower get() = result.ageLower()
    override val ageUpper get() = result.ageUpper()
}
