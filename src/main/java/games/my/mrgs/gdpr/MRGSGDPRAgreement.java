package games.my.mrgs.gdpr;

/**
 * Immutable holder for the regulation an agreement falls under; GDPR.getAgreement builds it from
 * the latest compliance answer.
 */
public final class MRGSGDPRAgreement {
    private final MRGSGDPRRegulation regulation;

    public MRGSGDPRAgreement(MRGSGDPRRegulation regulation) {
        this.regulation = regulation;
    }

    public MRGSGDPRRegulation getRegulation() {
        return regulation;
    }

    @Override
    public String toString() {
        return "MRGSGDPRAgreement{regulation=" + regulation + "}";
    }
}
