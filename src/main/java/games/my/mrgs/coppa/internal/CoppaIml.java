/*
 * Decides whether a parental-consent (COPPA) dialog must be shown and, if so, picks its language
 * and opens it, reporting the outcome through a ResultHandler that fans out to the registered
 * listener and an optional per-call callback. The decision draws on a lazily created CoppaStorage
 * and on GDPR compliance data. setUp must supply a non-empty appId and secret before
 * showCoppaFlowIfNeed, or the flow ends with an appIdNotSet error. Parent emails are sent and
 * checked through CoppaApi on a background thread, and callbacks come back on the UI thread.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAParameters;
import games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason;
import games.my.mrgs.coppa.MRGSCOPPAUserUnderage;
import games.my.mrgs.coppa.internal.api.Callback;
import games.my.mrgs.coppa.internal.api.CoppaApi;
import games.my.mrgs.coppa.internal.api.CoppaApiImpl;
import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.coppa.internal.data.UiLocalization;
import games.my.mrgs.coppa.internal.ui.CoppaDialog;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRAgreement;
import games.my.mrgs.gdpr.MRGSGDPRRegulation;
import games.my.mrgs.gdpr.internal.ComplianceInfo;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoppaIml extends MRGSCOPPA {

    /**
     * Error code given to every MRGSError reported by the failure paths of sendEmail and
     * checkEmails.
     */
    private static final int ERROR_NETWORK_REQUEST = 4;

    /**
     * Asset read by getSupportedLocalizations: a JSON array with one localization object per
     * language.
     */
    private static final String ASSETS_FILE_LOCALIZATION = "coppa/mrgscoppa_langs.json";

    private static final String KOREAN_LANGUAGE = "ko";
    private static final String PTBR_LANGUAGE = "ptbr";
    /**
     * Fallback language when neither the Brazil LGPD rule nor the PIPA rule selects another.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Set once, from null to an instance, by initStorageOnce under the lock. It is read without
     * the lock elsewhere, which is why isUnderage and reset copy it into a local first.
     */
    @Nullable
    private volatile CoppaStorage storage;
    /**
     * Long-lived listener. Each flow run adds it ahead of any per-call callback.
     */
    @Nullable
    private OnShowResultListener listener;
    @NonNull
    private final MRGSCOPPAParameters parameters = new COPPAParameters();
    @Nullable
    private String appId;
    @Nullable
    private String appSecret;
    @NonNull
    private final CoppaApi api;

    /**
     * The providers receive this instance rather than the current credentials. The cast assumes
     * MRGService.getInstance() returns an MRGServiceImpl, and a ClassCastException is thrown
     * otherwise.
     */
    public CoppaIml() {
        super();
        AppIdProvider appIdProvider = new AppIdProvider(this);
        AppSecretProvider appSecretProvider = new AppSecretProvider(this);
        api = new CoppaApiImpl(appIdProvider, appSecretProvider, ((MRGServiceImpl)MRGService.getInstance()).getHost());

    }

    /**
     * Synchronized so concurrent first calls create one storage. The app context is also
     * registered only on that first creation.
     */
    private synchronized void initStorageOnce(@NonNull Context context) {
        if (storage == null) {
            MRGServiceImpl.setAppContext(context);
            storage = new CoppaStorage(context);
        }
    }

    /**
     * Returns null until some entry point has initialised storage.
     */
    public CoppaStorage getEmailStorage() {
        return storage;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public void setUp(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void setOnShowResultListener(@Nullable OnShowResultListener listener) {
        this.listener = listener;
    }

    public String getAppSecret() {
        return appSecret;
    }

    @NonNull
    @Override
    public MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @Override
    public void showCoppaFlowIfNeed(@Nullable Activity activity) {
        // With no callback, only the listener set through setOnShowResultListener hears the
        // result.
        showCoppaFlowIfNeed(activity, null);
    }

    @Override
    public void showCoppaFlowIfNeed(@Nullable Activity activity, @Nullable OnShowResultCallback callback) {
        Log.d(TAG, "[MRGSCOPPA] showCoppaFlowIfNeed activity=" + activity + " appId=" + appId);

        // The listener field is snapshotted so a concurrent setOnShowResultListener does not
        // change this run. If both the listener and the callback are null, the handler gets an
        // empty list and results go nowhere.
        List<OnShowResultListener> listeners = new ArrayList<>();
        OnShowResultListener listener = this.listener;
        if (listener != null) {
            listeners.add(listener);
        }

        if (callback != null) {
            listeners.add(new OnShowResultListenerAdapter(callback));
        }
        ResultHandler handler = new ResultHandler(listeners);

        // The handler is built before this check so even the missing-activity error reaches the
        // listeners.
        if (activity == null) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: activity cannot be null");
            ResultHandler.sendError(handler, MRGSCOPPAException.activityNotFound());
            return;
        }

        // Storage must exist before shouldShowCoppaInternal, which otherwise answers false with
        // Reason.UNKNOWN.
        initStorageOnce(activity.getApplicationContext());

        if (MRGSStringUtils.isEmpty(appId) || MRGSStringUtils.isEmpty(appSecret)) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: appId and secret cannot be null or empty");
            ResultHandler.sendError(handler, MRGSCOPPAException.appIdNotSet());
            return;
        }

        // Check if we need to show COPPA.
        shouldShowCoppaInternal(activity, (result, reason) -> {

            Log.d(TAG, "[MRGSCOPPA] showCoppaFlowIfNeed shouldShow=" + result + " reason=" + reason);

            // A "don't show" decision is reported as a normal result carrying its reason, not as
            // an error.
            if (!result) {
                ResultHandler.sendResult(handler, reason);
                return;
            }

            GDPR gdpr = (GDPR) MRGSGDPR.getInstance();
            MRGSGDPRAgreement gdprAgreement = gdpr.getAgreement(activity);
            ComplianceInfo complianceInfo = gdpr.getLatestComplianceInfo(activity);
            Log.d("COPPA", "agreement: " + gdprAgreement);

            // We should apply Korean language in case if the region accepted PIPA.
            Map<String, Localization> languages = getSupportedLocalizations(activity);
            // Example: compliance under Brazil LGPD with "ptbr" in the asset gives "ptbr". A PIPA
            // regulation with no "ko" entry gives "en". DEFAULT_LANGUAGE is not checked against
            // the map, so localization is null if the asset lacks "en" or failed to load.
            String language;

            // Brazil language has higher priority.
            if (complianceInfo != null &&
                complianceInfo.isUnderBrazilLGPD() &&
                languages.containsKey(PTBR_LANGUAGE)) {
                language = PTBR_LANGUAGE;
            } else if (gdprAgreement.getRegulation() == MRGSGDPRRegulation.PIPA) {
                language = languages.containsKey(KOREAN_LANGUAGE)  ? KOREAN_LANGUAGE : DEFAULT_LANGUAGE;
            } else {
                language = DEFAULT_LANGUAGE;
            }

            Localization localization = languages.get(language);
            // The UI strings come from the language code alone, independently of the asset map.
            UiLocalization uiLocalization = UiLocalization.fromLanguage(language);

            // Parameter values are read at show time, so changes made to getParameters() before
            // this point take effect.
            CoppaOptions options = CoppaOptions.builder()
                    .setAppId(appId)
                    .setBirthdayFile(parameters.getBirthdayFile())
                    .setEmailFile(parameters.getEmailFile())
                    .setCheckFile(parameters.getCheckFile())
                    .setRestrictFile(parameters.getRestrictFile())
                    .setRestrictEnabled(parameters.isRestrictEnabled())
                    .setHtmlLocalization(localization)
                    .setUiLocalization(uiLocalization)
                    .build();

            // The dialog receives the same handler and reports the final outcome through it.
            CoppaDialog.show(activity, options, handler);
        });
    }

    @NonNull
    @Override
    public MRGSCOPPAUserUnderage isUnderage(@NonNull Context context) {
        if (storage == null) {
            initStorageOnce(context);
        }

        CoppaStorage coppaStorage = storage;
        if (coppaStorage == null) {
            return MRGSCOPPAUserUnderage.UNKNOWN;
        }

        if (coppaStorage.hasAtLeastOneAcceptedEmail()) {
            return MRGSCOPPAUserUnderage.TRUE;
        }

        if (coppaStorage.wasAcceptedAdultUser()) {
            return MRGSCOPPAUserUnderage.FALSE;
        }

        return MRGSCOPPAUserUnderage.UNKNOWN;
    }

    /**
     * True when compliance data marks the user as under COPPA or under Brazil LGPD. A null
     * ComplianceInfo gives false. The appId passed is whatever setUp stored, possibly null.
     */
    public void isUnderCoppa(@NonNull Context context, Consumer<Boolean> consumer) {
        ((GDPR)MRGSGDPR.getInstance()).checkCompliance(context, appId, complianceInfo -> {
            boolean underCoppa = (complianceInfo != null && complianceInfo.isUnderCOPPA())
                    || (complianceInfo != null && complianceInfo.isUnderBrazilLGPD());
            Log.d(TAG, "isUnderCOPPA: " + underCoppa);
            consumer.accept(underCoppa);
        });
    }

    /**
     * Never throws. An empty file or an unparsable array yields an empty map. A single malformed
     * entry is logged and skipped. A later entry with the same language replaces an earlier one.
     */
    private Map<String, Localization> getSupportedLocalizations(@NonNull Context context) {

        final Map<String, Localization> localizations = new HashMap<>();

        try {
            final String json = MRGSStreamUtils.streamToString(context.getAssets().open(ASSETS_FILE_LOCALIZATION));

            if (MRGSStringUtils.isEmpty(json)) {
                throw new IllegalStateException("coppa/mrgscoppa_langs.json is broken.");
            }

            final JSONArray jsonLocalization = new JSONArray(json);
            for (int i = 0; i < jsonLocalization.length(); i++) {
                try {
                    Localization local = new Localization(jsonLocalization.getJSONObject(i));
                    localizations.put(local.getLanguage(), local);
                } catch (Exception ex) {
                    Log.e(TAG, "Couldn't parse localization, cause: " + ex.getMessage(), ex);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "Couldn't open localizations: " + ASSETS_FILE_LOCALIZATION, ex);
        }

        return localizations;
    }

    /**
     * Public variant that initialises storage itself and drops the reason, passing only the
     * boolean.
     */
    public void shouldShowCoppa(@NonNull Context context, @NonNull Consumer<Boolean> callback) {
        initStorageOnce(context);
        shouldShowCoppaInternal(context, (result, reason) -> callback.accept(result));
    }

    /**
     * The checks run in priority order and the first match answers. The callback runs
     * synchronously in the early branches but asynchronously after a compliance check in the last
     * two, so callers must not assume either.
     */
    private void shouldShowCoppaInternal(@NonNull Context context, @NonNull BiConsumer<Boolean, Reason> callback) {
        Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal"
                + " storage=" + storage
                + " overaged=" + (storage != null && storage.wasAcceptedAdultUser())
                + " pendingEmails=" + (storage != null && storage.hasSavedPendingEmails())
                + " acceptedEmail=" + (storage != null && storage.hasAtLeastOneAcceptedEmail()));

        // If storage is null, something went wrong.
        if (storage == null) {
            Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal: storage is null");
            callback.accept(false, Reason.UNKNOWN);
            return;
        }

        // Check storage that saved in device; if user overaged, take it as default answer.
        if (storage.wasAcceptedAdultUser()) {
            Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal: false, user overaged");
            callback.accept(false, Reason.USER_OVERAGED);
            return;
        }

        // In this case we have sent email for a parent but we may not get accept/decline
        if (storage.hasSavedPendingEmails()) {
            Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal: true, pending emails");
            callback.accept(true, Reason.UNKNOWN);
            return;
        }

        final GDPR gdpr = (GDPR) MRGSGDPR.getInstance();

        // If we already have accepted email, we shouldn't show COPPA dialog,
        // unless there are agreement changes.
        if (storage.hasAtLeastOneAcceptedEmail()) {
            // If we have agreement changes, let user know about it (show COPPA).
            gdpr.checkCompliance(context, appId, complianceInfo -> {
                // The compliance check is awaited first, and then the GDPR update flags decide.
                // complianceInfo itself is only logged here.
                boolean hasUpdate = gdpr.hasNewAgreementVersion(context) || gdpr.hasNewPublisher(context);
                Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal (had email): hasUpdate="
                                + hasUpdate + " compliance=" + complianceInfo);

                if (hasUpdate) {
                    callback.accept(true, Reason.UNKNOWN);
                } else {
                    callback.accept(false, Reason.NO_AGREEMENT_UPDATES);
                }
            });
            return;
        }

        // If we have no email and agreement was accepted by user, we shouldn't show COPPA.
        if (gdpr.hasAgreementAcceptedAtLeastOnce(context)) {
            Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal: false, GDPR accepted without COPPA email");
            callback.accept(false, Reason.AGREEMENT_ACCEPTED);
        } else {
            // Check whether the user falls under COPPA (or Brazil LGPD).
            Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal: checking isUnderCoppa");
            isUnderCoppa(context, isUnder -> {
                Log.d(TAG, "[MRGSCOPPA] shouldShowCoppaInternal isUnderCoppa=" + isUnder);
                // Example: a user outside both COPPA and LGPD gets false with OUTSIDE_SCOPE_COPPA.
                // A user inside either gets true with UNKNOWN.
                callback.accept(isUnder, isUnder ? Reason.UNKNOWN : Reason.OUTSIDE_SCOPE_COPPA);
            });
        }
    }

    public void sendEmail(
            @NonNull String email,
            @NonNull String code,
            @Nullable OnResponseCallback<MRGSSendEmailResult> callback) {
        // Returns immediately. The request runs on a background thread, and a null callback makes
        // it fire-and-forget.
        ThreadUtils.invokeInBackground(() -> sendEmailInternal(email, code, callback));
    }

    private void sendEmailInternal(
            @NonNull String email,
            @NonNull String code,
            @Nullable OnResponseCallback<MRGSSendEmailResult> callback) {
        api.createEmail(email, code, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    // Parsing happens on the callback thread, and only the delivery is posted to
                    // the UI thread.
                    MRGSSendEmailResult result = MRGSSendEmailResult.from(data);
                    MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(result));
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    // Every failure maps to ERROR_NETWORK_REQUEST, keeping only the exception
                    // message.
                    MRGSError error = new MRGSError(ERROR_NETWORK_REQUEST, exception.getMessage());
                    MRGSThreadUtil.runOnUiThread(() -> callback.onFailure(error));
                }
            }
        });
    }

    public void checkEmails(
            @NonNull List<String> emails,
            @NonNull OnResponseCallback<MRGSCheckEmailResult> callback) {
        // Same threading as sendEmail: background request, result delivered on the UI thread.
        ThreadUtils.invokeInBackground(() -> checkResultInternal(emails, callback));
    }

    private void checkResultInternal(
            @NonNull List<String> emails,
            @NonNull OnResponseCallback<MRGSCheckEmailResult> callback) {
        api.checkEmail(emails, new Callback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                if (callback != null) {
                    MRGSCheckEmailResult result = MRGSCheckEmailResult.from(data);
                    MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(result));
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    MRGSError error = new MRGSError(ERROR_NETWORK_REQUEST, exception.getMessage());
                    MRGSThreadUtil.runOnUiThread(() -> callback.onFailure(error));
                }
            }
        });
    }

    /**
     * Clears the stored email and adult state, so the next shouldShowCoppa decision starts from
     * compliance checks again. This does nothing if storage was never created. appId, secret and
     * the listener are kept.
     */
    public void reset() {
        CoppaStorage coppaStorage = storage;
        if(coppaStorage != null) {
            coppaStorage.clear();
        }
    }
}
