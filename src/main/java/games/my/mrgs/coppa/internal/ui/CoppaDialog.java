/*
 * Runs the COPPA flow in a dialog that cannot be cancelled. A WebView shows asset pages with
 * localized placeholders, and a text line below it shows native errors. Page buttons call
 * birthday, email, check and close, and each of these moves to the UI thread before touching views
 * or storage. An adult birthday or any accepted parent email ends the flow as accepted, and every
 * ending reports shown through ResultHandler.
 */
package games.my.mrgs.coppa.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.coppa.internal.CoppaStorage;
import games.my.mrgs.coppa.internal.OnResponseCallback;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The COPPA pages in a WebView; their buttons call the methods below through the JavaScript
 * interface "MRGSCOPPA".
 */
public final class CoppaDialog extends Dialog {
    /**
     * Age in whole years at or above which the user counts as an adult.
     */
    private static final int ADULT_AGE = 13;
    /**
     * Matches placeholders such as {{title}}, capturing the word inside the braces.
     */
    private static final Pattern TEXT_KEY = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private final Activity activity;
    private final CoppaOptions options;
    private final ResultHandler handler;
    /**
     * getInstance always creates a CoppaIml, so this cast holds.
     */
    private final CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
    private final CoppaStorage storage = coppa.getEmailStorage();
    private final WebView webView;
    private final TextView errorView;

    private CoppaDialog(Activity activity, CoppaOptions options, ResultHandler handler) {
        super(activity);
        this.activity = activity;
        this.options = options;
        this.handler = handler;
        // The flow ends only through end, so the back key and taps outside the dialog are ignored.
        setCancelable(false);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this dialog's annotated methods to page scripts under the name MRGSCOPPA.
        webView.addJavascriptInterface(this, "MRGSCOPPA");
        errorView = new TextView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with zero height lets the WebView take all the space the error line leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(errorView);
        setContentView(layout);
    }

    public static void show(Activity activity, CoppaOptions options, ResultHandler handler) {
        CoppaDialog dialog = new CoppaDialog(activity, options, handler);
        // A pending email from an earlier run skips the birthday page and resumes at the check
        // page.
        dialog.load(dialog.storage.hasSavedPendingEmails() ? options.checkFile : options.birthdayFile);
        dialog.show();
    }

    private void load(String file) {
        // Clears any earlier error so a new page starts without stale text.
        errorView.setText("");
        try {
            String page = MRGSStreamUtils.streamToString(activity.getAssets().open(file));
            Matcher matcher = TEXT_KEY.matcher(page);
            StringBuffer html = new StringBuffer();
            while (matcher.find()) {
                String key = matcher.group(1);
                // Example: {{title}} becomes the localized title, or the word title when no
                // localization is set or the entry lacks it.
                String text = options.htmlLocalization != null ? options.htmlLocalization.get(key) : key;
                // quoteReplacement stops a dollar sign or backslash in a text from being read as a
                // group reference.
                matcher.appendReplacement(html, Matcher.quoteReplacement(text));
            }
            matcher.appendTail(html);
            // A base URL in the coppa asset folder lets pages load relative scripts, styles and
            // images from there.
            webView.loadDataWithBaseURL("file:///android_asset/coppa/", html.toString(), "text/html", "utf-8", null);
        } catch (Exception e) {
            MRGSLog.error("MRGSCOPPA couldn't load " + file, e);
            // On failure the old page stays and only the error line changes.
            errorView.setText(options.uiLocalization.requestFailed);
        }
    }

    /**
     * Ends the flow as shown; an adult or a parent's consent is also the user's acceptance of the
     * agreement.
     */
    private void end(boolean agreementAccepted) {
        if (agreementAccepted) {
            ((GDPR) MRGSGDPR.getInstance()).acceptAgreement(activity);
        }
        // The dialog is dismissed before the result is posted, so listeners run after it is gone.
        dismiss();
        ResultHandler.sendShown(handler);
    }

    private void showRequestFailed(String request, MRGSError error) {
        MRGSLog.d("MRGSCOPPA couldn't " + request + ": " + error);
        errorView.setText(options.uiLocalization.requestFailed);
    }

    @JavascriptInterface
    public void birthday(String date) {
        // JavaScript interface calls arrive off the UI thread, so all view work is posted there.
        MRGSThreadUtil.runOnUiThread(() -> {
            LocalDate birthday;
            try {
                // Expects an ISO date such as yyyy-MM-dd; null or unparsable text becomes null and
                // shows the invalid-date message.
                birthday = LocalDate.parse(date);
            } catch (Exception e) {
                birthday = null;
            }
            if (birthday == null || birthday.isAfter(LocalDate.now())) {
                errorView.setText(options.uiLocalization.invalidBirthday);
            } else if (Period.between(birthday, LocalDate.now()).getYears() >= ADULT_AGE) {
                storage.setAcceptedAdultUser();
                end(true);
            } else {
                load(options.emailFile);
            }
        });
    }

    @JavascriptInterface
    public void email(String address) {
        MRGSThreadUtil.runOnUiThread(() -> {
            // Blank input keeps the page and shows the empty-email message; the trimmed address is
            // what gets sent.
            if (address == null || address.trim().isEmpty()) {
                errorView.setText(options.uiLocalization.emptyEmail);
                return;
            }
            // The mail language is the UI localization's code, which is en for any language
            // without its own texts.
            coppa.sendEmail(address.trim(), options.uiLocalization.language, new OnResponseCallback<MRGSSendEmailResult>() {
                @Override
                public void onSuccess(MRGSSendEmailResult result) {
                    // The address stored as pending is the one in the reply, and check later sends
                    // it back.
                    storage.addPendingEmail(result.getEmail());
                    load(options.checkFile);
                }

                @Override
                public void onFailure(MRGSError error) {
                    showRequestFailed("send email", error);
                }
            });
        });
    }

    @JavascriptInterface
    public void check() {
        // All pending emails are checked in one request.
        MRGSThreadUtil.runOnUiThread(() -> coppa.checkEmails(storage.getPendingEmails(), new OnResponseCallback<MRGSCheckEmailResult>() {
            @Override
            public void onSuccess(MRGSCheckEmailResult result) {
                boolean accepted = false;
                boolean declined = false;
                for (Map.Entry<String, String> entry : result.getStatuses().entrySet()) {
                    boolean isAccepted = MRGSCheckEmailResult.ACCEPTED.equals(entry.getValue());
                    // Only accepted and declined answers change storage; any other status leaves
                    // the email pending.
                    if (isAccepted || MRGSCheckEmailResult.DECLINED.equals(entry.getValue())) {
                        storage.setEmailAnswer(entry.getKey(), isAccepted);
                        accepted |= isAccepted;
                        declined |= !isAccepted;
                    }
                }
                // Any acceptance wins, so one accepted email and one declined email end as
                // accepted. Declines alone show the restrict page when it is enabled and otherwise
                // end without acceptance; if every email is still pending, the waiting text is
                // shown.
                if (accepted) {
                    end(true);
                } else if (declined && options.restrictEnabled) {
                    load(options.restrictFile);
                } else if (declined) {
                    end(false);
                } else {
                    errorView.setText(options.uiLocalization.waiting);
                }
            }

            @Override
            public void onFailure(MRGSError error) {
                showRequestFailed("check emails", error);
            }
        }));
    }

    @JavascriptInterface
    public void close() {
        // Closing ends the flow as shown, but without accepting the agreement.
        MRGSThreadUtil.runOnUiThread(() -> end(false));
    }
}
