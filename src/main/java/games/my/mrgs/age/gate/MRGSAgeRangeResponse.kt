/*
 * An age range answer in which the status and both bounds may each be null.
 */
package games.my.mrgs.age.gate

interface MRGSAgeRangeResponse {
    val userStatus: Int?
    val ageLower: Int?
    val ageUpper: Int?
}
