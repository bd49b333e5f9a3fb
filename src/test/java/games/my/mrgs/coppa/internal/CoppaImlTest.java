/*
 * Walks CoppaIml's COPPA flow through its WebView dialog under Robolectric. The class-wide server
 * knows app "app" with secret "secret". Before each test, the service starts, the agreement goes
 * back to version 1, and CoppaIml is set up and reset. show() starts the flow and queues each
 * callback's result or error, which result() takes in order. page() waits until the latest dialog
 * shows a page whose HTML calls the named MRGSCOPPA method, then returns that JavaScript
 * interface, so tests press buttons by calling it as the page's script would.
 */
package games.my.mrgs.coppa.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import games.my.mrgs.Await;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason;
import games.my.mrgs.coppa.MRGSCOPPAUserUnderage;
import games.my.mrgs.coppa.internal.ui.CoppaDialog;
import games.my.mrgs.server.MRGSServerStandIn;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoppaImlTest {
  /**
   * A birth date eight years back from today, so it stays under the 13-year mark however long
   * after writing the test runs.
   */
  private static final String CHILD = LocalDate.now().minusYears(8).toString();
  private static MRGSServerStandIn server;
  private final List<Object> results = new ArrayList<>();
  private CoppaIml coppa;
  private Activity activity;

  @BeforeClass
  public static void startServer() throws Exception {
    server = MRGSServerStandIn.start();
    server.setAppSecret("app", "secret");
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void startService() {
    MRGServiceParams params = new MRGServiceParams("app", "secret");
    params.setHost(server.getUrl());
    MRGService.service(RuntimeEnvironment.getApplication(), params);
    server.setAgreement(1, "MY.GAMES");
    coppa = (CoppaIml) MRGSCOPPA.getInstance();
    coppa.setUp("app", "secret");
    // Reset clears answers stored by earlier tests, so each test starts with isUnderage at
    // UNKNOWN.
    coppa.reset();
    activity = Robolectric.setupActivity(Activity.class);
  }

  private void show() {
    // The callback gets either a result or an error, and whichever is non-null is queued.
    coppa.showCoppaFlowIfNeed(activity, (result, error) -> results.add(result != null ? result : error));
  }

  private Object result() {
    // Waits because the callback can arrive later, after the server answers; remove(0) keeps
    // results in arrival order.
    Await.until(() -> !results.isEmpty());
    return results.remove(0);
  }

  private Reason notShown() {
    MRGSCOPPAShowResult result = (MRGSCOPPAShowResult) result();
    assertFalse(result.isShown());
    return result.getReason();
  }

  private void assertShown() {
    assertTrue(((MRGSCOPPAShowResult) result()).isShown());
    // A flow that ends as shown must also have closed its dialog.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  private ViewGroup content() {
    // The dialog's content frame holds one layout: its first child is the WebView, and its second
    // is the TextView that awaitError reads.
    return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
  }

  private WebView webView() {
    return (WebView) content().getChildAt(0);
  }

  private CoppaDialog page(String button) {
    Await.until(() -> {
      Dialog dialog = ShadowDialog.getLatestDialog();
      // Matching the button name in the loaded HTML tells pages apart, for example
      // "MRGSCOPPA.check()" appears only on the page that waits for the parent.
      return dialog != null && dialog.isShowing()
          && shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("MRGSCOPPA." + button);
    });
    return (CoppaDialog) shadowOf(webView()).getJavascriptInterface("MRGSCOPPA");
  }

  private String text() {
    return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
  }

  private void awaitError(String error) {
    Await.until(() -> error.equals(((TextView) content().getChildAt(1)).getText().toString()));
  }

  @Test
  public void errorsForNoActivityAndNoAppId() {
    coppa.showCoppaFlowIfNeed(null, (result, error) -> results.add(error));
    assertEquals(MRGSCOPPAException.ACTIVITY_NOT_FOUND, ((MRGSCOPPAException) result()).getCode());
    coppa.setUp("", "secret");
    show();
    assertEquals(MRGSCOPPAException.APP_ID_NOT_SET, ((MRGSCOPPAException) result()).getCode());
  }

  @Test
  public void adultEndsTheFlowAndIsNotAskedAgainUntilReset() {
    show();
    // An empty date must keep the birthday page open with an error.
    page("birthday").birthday("");
    assertTrue(text().contains("Enter your date of birth."));
    awaitError("Please enter a valid date of birth.");
    // Exactly 13 years counts as not underage, so the flow ends shown and isUnderage turns FALSE.
    // The next show() is then skipped as USER_OVERAGED.
    page("birthday").birthday(LocalDate.now().minusYears(13).toString());
    assertShown();
    assertEquals(MRGSCOPPAUserUnderage.FALSE, coppa.isUnderage(activity));
    show();
    assertEquals(Reason.USER_OVERAGED, notShown());

    // After reset, isUnderage is UNKNOWN again, yet the next show() is skipped as
    // AGREEMENT_ACCEPTED rather than asking again.
    coppa.reset();
    assertEquals(MRGSCOPPAUserUnderage.UNKNOWN, coppa.isUnderage(activity));
    show();
    assertEquals(Reason.AGREEMENT_ACCEPTED, notShown());
  }

  @Test
  public void childWithConsentIsAskedAgainOnlyForANewAgreement() {
    show();
    page("birthday").birthday(CHILD);
    page("email").email(" ");
    awaitError("Please enter your parent's email.");
    page("email").email("parent1@example.com");
    // Until the parent answers, the server reports the address as pending, so check shows a
    // waiting message and isUnderage stays UNKNOWN.
    page("check()").check();
    awaitError("Waiting for your parent's answer.");
    assertEquals(MRGSCOPPAUserUnderage.UNKNOWN, coppa.isUnderage(activity));

    // The server uses replace, so this only takes effect for an address the flow has already
    // created.
    server.parentAnswers("parent1@example.com", true);
    page("check()").check();
    assertShown();
    assertEquals(MRGSCOPPAUserUnderage.TRUE, coppa.isUnderage(activity));
    show();
    assertEquals(Reason.NO_AGREEMENT_UPDATES, notShown());

    // A new agreement version makes the flow ask again, and with Korean qualifiers set the
    // birthday page is in Korean.
    server.setAgreement(2, "MY.GAMES");
    RuntimeEnvironment.setQualifiers("ko-rKR");
    activity = Robolectric.setupActivity(Activity.class);
    show();
    page("birthday");
    assertTrue(text().contains("생년월일을 입력하세요."));
  }

  @Test
  public void declinedConsentRestrictsAndWrongSecretFails() {
    // With the wrong secret, the server answers the email request with 403, which the page shows
    // as a generic error.
    coppa.setUp("app", "wrong");
    show();
    page("birthday").birthday(CHILD);
    page("email").email("parent2@example.com");
    awaitError("Something went wrong. Please try again.");

    coppa.setUp("app", "secret");
    page("email").email("parent2@example.com");
    page("check()");
    // The decline is set after the check page is up, so the next check reads declined. The flow
    // then ends as shown through close(), while isUnderage stays UNKNOWN.
    server.parentAnswers("parent2@example.com", false);
    page("check()").check();
    page("close()").close();
    assertShown();
    assertEquals(MRGSCOPPAUserUnderage.UNKNOWN, coppa.isUnderage(activity));
  }

  @Test
  public void scopeAndLanguageFollowTheDeviceCountry() {
    // The device country decides the scope. The server flags BR under lgpd rather than coppa, yet
    // isUnderCoppa is expected true and the page is in Portuguese. DE matches none of coppa, lgpd
    // and pipa, so the flow is skipped as OUTSIDE_SCOPE_COPPA.
    RuntimeEnvironment.setQualifiers("pt-rBR");
    activity = Robolectric.setupActivity(Activity.class);
    coppa.isUnderCoppa(activity, results::add);
    assertEquals(true, result());
    show();
    page("birthday");
    assertTrue(text().contains("Insira sua data de nascimento."));

    RuntimeEnvironment.setQualifiers("de-rDE");
    activity = Robolectric.setupActivity(Activity.class);
    show();
    assertEquals(Reason.OUTSIDE_SCOPE_COPPA, notShown());
    coppa.shouldShowCoppa(activity, results::add);
    assertEquals(false, result());
  }
}
