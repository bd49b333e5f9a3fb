/*
 * Regulations an agreement can follow; GDPR.getAgreement picks PIPA, or else GDPR.
 */
package games.my.mrgs.gdpr;

public enum MRGSGDPRRegulation {
    GDPR,
    PIPA
}
