/*
 * Wraps the parsed JSON answer of the compliance request and reads its flags and agreement fields
 * on demand. Each getter uses an opt method, so a missing key gives false, 0 or an empty string
 * instead of throwing.
 */
package games.my.mrgs.gdpr.internal;

import org.json.JSONObject;

/**
 * The server's answer on which rules apply to this device, and the agreement now in force.
 */
public final class ComplianceInfo {
    private final JSONObject json;

    ComplianceInfo(JSONObject json) {
        this.json = json;
    }

    public boolean isUnderCOPPA() {
        return json.optBoolean("coppa");
    }

    public boolean isUnderBrazilLGPD() {
        return json.optBoolean("lgpd");
    }

    public boolean isUnderPIPA() {
        return json.optBoolean("pipa");
    }

    public int getAgreementVersion() {
        return json.optInt("agreementVersion");
    }

    /**
     * An absent publisher reads as an empty string, and hasNewPublisher compares that with the
     * stored one.
     */
    public String getPublisher() {
        return json.optString("publisher");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
