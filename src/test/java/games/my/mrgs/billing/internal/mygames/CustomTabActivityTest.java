/*
 * Exercises CustomTabActivity under Robolectric, with MRGService started against a fresh local
 * HTTP server before each test. launch() opens the tab from a bare game activity and records the
 * codes its ResultReceiver gets when the tab falls back. deeplink() then delivers the return URL
 * as a new intent and checks that the tab finishes and sends exactly one PURCHASES_UPDATED
 * broadcast. Tests cover the market link opened in the browser, the fallback for an unknown
 * browser package, deeplinks with and without purchase data, and the cancel sent when the browser
 * tab is closed.
 */
package games.my.mrgs.billing.internal.mygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.server.MRGSServerStandIn;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CustomTabActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds the result codes the tab sends to the ResultReceiver on its fallback path, in call
   * order.
   */
  private final List<Integer> fallbackCodes = new ArrayList<>();
  private MRGSServerStandIn server;

  @Before
  public void startService() throws Exception {
    server = MRGSServerStandIn.start();
    MRGServiceParams params = new MRGServiceParams("app", "secret");
    params.setHost(server.getUrl());
    MRGService.service(app, params);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private ActivityController<CustomTabActivity> launch(String browserPackage) {
    Activity game = Robolectric.setupActivity(Activity.class);
    Bundle data = new Bundle();
    data.putString("product_id", "gems");
    data.putInt("price", 99);
    // With a null Handler, the receiver runs onReceiveResult on the sending thread, so a fallback
    // code is already in the list when launch returns.
    CustomTabActivity.launch(game, browserPackage, data, new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        fallbackCodes.add(resultCode);
      }
    });
    Intent started = shadowOf(game).getNextStartedActivity();
    // setup() runs create, start and resume, so the tab has already started any browser intent by
    // the time the test reads it.
    return Robolectric.buildActivity(CustomTabActivity.class, started).setup();
  }

  private Intent deeplink(ActivityController<CustomTabActivity> tab, String query) {
    // Delivers the return link as the browser would when it sends the user back. The tab is
    // destroyed before broadcasts are read, and exactly one must have been sent by then.
    tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLinks.RETURN_URL + "?" + query)));
    assertTrue(tab.get().isFinishing());
    tab.destroy();
    List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
    assertEquals(1, broadcasts.size());
    assertEquals("games.my.mrgs.mygames.billing.PURCHASES_UPDATED", broadcasts.get(0).getAction());
    return broadcasts.get(0);
  }

  @Test
  public void browserOnlyOpensTheMarketLinkAndUnknownBrowserFallsBack() {
    IntentForResult browser = shadowOf(launch("browser_only").get()).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
    // The market link is the server URL plus /mygames/pay, with the bundle extras and the encoded
    // return URL as query parameters. Request code 101 is the one the tab uses for
    // startActivityForResult.
    assertEquals(server.getUrl() + "/mygames/pay?price=99&product_id=gems&return_url=mrgsmygames%3A%2F%2Fbilling",
        browser.intent.getDataString());
    assertEquals(101, browser.requestCode);

    // A package that is not installed makes the tab send RESULT_CANCELED to the receiver and
    // finish, instead of opening a page.
    CustomTabActivity tab = launch("com.example.nobrowser").get();
    assertEquals(List.of(Activity.RESULT_CANCELED), fallbackCodes);
    assertTrue(tab.isFinishing());
  }

  @Test
  public void deeplinkWithPurchaseDataIsBroadcast() {
    // The purchase_data value is the URL-encoded form of {"id":1}. Code 0 passes through with an
    // empty message.
    Intent result = deeplink(launch("browser_only"), "response_code=0&purchase_data=%7B%22id%22%3A1%7D");
    assertEquals(0, result.getIntExtra("response_code", -1));
    assertEquals("", result.getStringExtra("response_message"));
    assertEquals("{\"id\":1}", result.getStringExtra("inapp_purchase_data"));
  }

  @Test
  public void deeplinkWithoutPurchaseDataIsAnErrorAndRedirects() {
    ActivityController<CustomTabActivity> tab = launch("browser_only");
    // Takes the browser start off the queue, so the started activity read at the end is the
    // redirect.
    shadowOf(tab.get()).getNextStartedActivityForResult();
    // With code 0 but no purchase_data, the tab reports code 6 with a parse error and opens the
    // decoded redirect_uri.
    Intent result = deeplink(tab, "response_code=0&redirect_uri=https%3A%2F%2Fgame.example%2Fshop");
    assertEquals(6, result.getIntExtra("response_code", -1));
    assertEquals("Couldn't parse purchase data.", result.getStringExtra("response_message"));
    assertNull(result.getStringExtra("inapp_purchase_data"));
    assertEquals("https://game.example/shop", shadowOf(tab.get()).getNextStartedActivity().getDataString());
  }

  @Test
  public void closingTheTabBroadcastsCancel() {
    ActivityController<CustomTabActivity> tab = launch("browser_only");
    IntentForResult browser = shadowOf(tab.get()).getNextStartedActivityForResult();
    // Closing the browser delivers RESULT_CANCELED to the tab. The main looper is then idled for
    // 150 ms so that work the tab posts after the result can run before the tab is expected to
    // finish.
    shadowOf(tab.get()).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    assertTrue(tab.get().isFinishing());
    tab.destroy();
    Intent result = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals(1, result.getIntExtra("response_code", -1));
    assertEquals("Billing dialog closed.", result.getStringExtra("response_message"));
    // On cancel, the tab reports code 1 and turns the launch extras into the purchase data JSON.
    assertEquals("{\"price\":99,\"product_id\":\"gems\"}", result.getStringExtra("inapp_purchase_data"));
  }

  @Test
  public void deeplinkSchemeResolvesToTheActivity() {
    // The return URL must resolve to CustomTabActivity through the package manager, or the browser
    // could not hand the result back.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLinks.RETURN_URL + "?response_code=1"));
    assertEquals(CustomTabActivity.class.getName(),
        app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
  }
}
