/*
 * Asks the server which rules apply to the device and keeps the latest answer in a volatile field.
 * It compares that answer with the agreement version and publisher the user last accepted, which
 * are stored in shared preferences. Until checkCompliance has succeeded in this process,
 * getAgreement falls back to GDPR, acceptAgreement does nothing and the has-new checks return
 * false.
 */
package games.my.mrgs.gdpr.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRAgreement;
import games.my.mrgs.gdpr.MRGSGDPRRegulation;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.utils.HttpUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONObject;

public final class GDPR extends MRGSGDPR {
    private static final String KEY_VERSION = "accepted_agreement_version";
    private static final String KEY_PUBLISHER = "accepted_agreement_publisher";

    /**
     * Written by the background worker and read from any thread; a failed check leaves the
     * previous answer in place.
     */
    private volatile ComplianceInfo latestComplianceInfo;

    /**
     * Asks the server which rules apply in the device's country; the consumer gets the answer on
     * the UI thread, or null when the request failed.
     */
    public void checkCompliance(Context context, String appId, Consumer<ComplianceInfo> consumer) {
        String url = ((MRGServiceImpl) MRGService.getInstance()).getHost() + "/gdpr/compliance";
        // The country comes from the first configured locale and is read on the calling thread; it
        // can be an empty string.
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        ThreadUtils.invokeInBackground(() -> {
            ComplianceInfo info = null;
            try {
                JSONObject body = new JSONObject().put("appId", appId).put("country", country);
                info = new ComplianceInfo(new JSONObject(HttpUtils.post(url, body)));
                latestComplianceInfo = info;
            } catch (Exception e) {
                MRGSLog.error("MRGSGDPR compliance check failed", e);
            }
            // An effectively final copy for the lambda, since info is reassigned; it is null when
            // the request failed.
            ComplianceInfo answer = info;
            MRGSThreadUtil.runOnUiThread(() -> consumer.accept(answer));
        });
    }

    public ComplianceInfo getLatestComplianceInfo(Context context) {
        return latestComplianceInfo;
    }

    public MRGSGDPRAgreement getAgreement(Context context) {
        ComplianceInfo info = latestComplianceInfo;
        boolean pipa = info != null && info.isUnderPIPA();
        return new MRGSGDPRAgreement(pipa ? MRGSGDPRRegulation.PIPA : MRGSGDPRRegulation.GDPR);
    }

    /**
     * Records the latest agreement's version and publisher as accepted by the user.
     */
    public void acceptAgreement(Context context) {
        ComplianceInfo info = latestComplianceInfo;
        if (info != null) {
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            prefs(context).edit()
                    .putInt(KEY_VERSION, info.getAgreementVersion())
                    .putString(KEY_PUBLISHER, info.getPublisher())
                    .apply();
        }
    }

    public boolean hasAgreementAcceptedAtLeastOnce(Context context) {
        return prefs(context).contains(KEY_VERSION);
    }

    public boolean hasNewAgreementVersion(Context context) {
        ComplianceInfo info = latestComplianceInfo;
        return info != null && hasAgreementAcceptedAtLeastOnce(context)
                && info.getAgreementVersion() != prefs(context).getInt(KEY_VERSION, 0);
    }

    public boolean hasNewPublisher(Context context) {
        ComplianceInfo info = latestComplianceInfo;
        return info != null && hasAgreementAcceptedAtLeastOnce(context)
                && !info.getPublisher().equals(prefs(context).getString(KEY_PUBLISHER, ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("games.my.mrgs.gdpr", Context.MODE_PRIVATE);
    }
}
