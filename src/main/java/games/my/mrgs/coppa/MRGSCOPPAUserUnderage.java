/*
 * A three-valued answer to whether the user is underage: TRUE, FALSE or UNKNOWN.
 */
package games.my.mrgs.coppa;

public enum MRGSCOPPAUserUnderage {
    TRUE,
    FALSE,
    UNKNOWN
}
