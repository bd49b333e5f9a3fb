/*
 * Drives the analytics module end to end under Robolectric: each test starts MRGService against
 * the in-process HTTP server with AppsFlyer params, then checks what reached the AppsFlyer library
 * by reading the lines it logs under the tag "AppsFlyer". One server is shared by all tests and
 * started once per class. Each start() call clears the log and then waits for the first
 * total_session event, so later assertions see only what that start logged. Tests then either call
 * the provider from service.getModule directly, or feed transfer messages and activities through
 * the service.
 */
package games.my.mrgs.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import games.my.mrgs.Await;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.server.MRGSServerStandIn;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MRGSAnalyticsModuleTest {
  private static MRGSServerStandIn server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = MRGSServerStandIn.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * Restarts the service with the given app id, using one flag for both payment and metric
   * forwarding. The log is cleared before service() so that neither the wait below nor the test's
   * later checks can match lines from an earlier start. The wait on "logEvent total_session"
   * returns only once the module has logged its first session event, so its setup has run before
   * the test goes on.
   */
  private static MRGServiceImpl start(String appId, boolean forward) {
    MRGServiceParams params = new MRGServiceParams(appId, "secret");
    params.setHost(server.getUrl());
    ShadowLog.clear();
    MRGSAppsFlyerParams appsFlyer = new MRGSAppsFlyerParams("dev-key");
    appsFlyer.setForwardPaymentsEnabled(forward);
    appsFlyer.setForwardMetricsEnabled(forward);
    MRGService.service(RuntimeEnvironment.getApplication(), params, appsFlyer);
    Await.until(() -> appsFlyerLog().stream().anyMatch(m -> m.startsWith("logEvent total_session")));
    return (MRGServiceImpl) MRGService.getInstance();
  }

  /**
   * Returns message texts only, in log order, so tests can compare whole strings such as "logEvent
   * total_session {count=3}".
   */
  private static List<String> appsFlyerLog() {
    return ShadowLog.getLogsForTag("AppsFlyer").stream().map(l -> l.msg).collect(Collectors.toList());
  }

  @Test
  public void serviceStartsTheModuleAndLifecycleReachesAnalytics() {
    MRGServiceImpl service = start("app", true);
    assertTrue(service.isInitialized());
    assertNotNull(service.getModule(AppsFlyerProvider.class));
    assertTrue(appsFlyerLog().contains("init dev-key"));

    // Two activity launches must give only one AppsFlyer start call. That is why the assert counts
    // exact "start" lines instead of using contains.
    Robolectric.buildActivity(Activity.class).setup();
    Robolectric.buildActivity(Activity.class).setup();
    assertEquals(1, appsFlyerLog().stream().filter("start"::equals).count());
    assertTrue(appsFlyerLog().contains("logEvent total_session {count=3}"));

    // Calling service() again with an empty dev key must remove the module, so getModule on the
    // same instance then gives null.
    MRGService.service(RuntimeEnvironment.getApplication(), new MRGServiceParams("app", "secret"),
        new MRGSAppsFlyerParams(""));
    assertNull(service.getModule(AppsFlyerProvider.class));
  }

  @Test
  public void metricsReachAppsFlyerOnlyWhenForwardedWithValidId() {
    AppsFlyerProvider provider = start("app", true).getModule(AppsFlyerProvider.class);
    // Id -1 is expected to be dropped, while 42 and a named event pass; the filter below skips
    // total_session lines so the list holds metric events only. As the expected strings show, the
    // second argument goes to both level and af_level, the first to value and the third to
    // objectId. The keys come sorted because the AppsFlyer library logs the values as a TreeMap.
    provider.dispatchMetricEvent(-1, 1, 2, 3);
    provider.dispatchMetricEvent(42, 1, 2, 3);
    provider.dispatchMetricEvent("level_up", 4, 5, 6);
    List<String> events = appsFlyerLog().stream().filter(m -> !m.contains("total_session"))
        .filter(m -> m.startsWith("logEvent")).collect(Collectors.toList());
    assertEquals(List.of("logEvent 42 {af_level=2, level=2, objectId=3, value=1}",
        "logEvent level_up {af_level=5, level=5, objectId=6, value=4}"), events);

    // A second start with forwarding off restarts the module. Since start() cleared the log, any
    // line containing "level" here could only come from the two calls below.
    provider = start("app", false).getModule(AppsFlyerProvider.class);
    provider.dispatchMetricEvent(42, 1, 2, 3);
    provider.dispatchMetricEvent("level_up", 4, 5, 6);
    assertFalse(appsFlyerLog().stream().anyMatch(m -> m.contains("level")));
  }

  @Test
  public void confirmedPaymentsAndOnlineMessagesReachAppsFlyer() throws Exception {
    // Only a gems receipt at exactly "0.99" "USD" matches the server's product, so the server
    // marks the 1.99 receipt invalid and it must not produce af_purchase.
    server.addProduct("gems", "0.99", "USD");
    MRGServiceImpl service = start("app", true);
    service.sendTransferRequest("payments_android_add", receipt("gems", "1.99", "USD"));
    MRGSMap bank = receipt("gems", "0.99", "USD");
    bank.put("store", "huawei");
    service.sendTransferRequest("BankCheckReceipt", bank);
    // The catappult event is expected to carry store=catappult even though its receipt has no
    // store field, unlike the huawei one, which sets it explicitly.
    service.sendTransferRequest("payments_catappult_add", receipt("gems", "0.99", "USD"));
    service.sendTransferRequest("online", new MRGSMap());
    // The test waits for the total_session event with count 2, which the online message is
    // expected to produce, before it reads the purchase lines.
    Await.until(() -> appsFlyerLog().contains("logEvent total_session {count=2}"));

    assertEquals(List.of(
        "logEvent af_purchase {af_content_id=gems, af_currency=USD, af_revenue=0.99, store=huawei}",
        "logEvent af_purchase {af_content_id=gems, af_currency=USD, af_revenue=0.99, store=catappult}"),
        appsFlyerLog().stream().filter(m -> m.contains("af_purchase")).collect(Collectors.toList()));
  }

  /**
   * Nests the product fields under "receipt", the key the server's transfer handler reads. The
   * price is a string and must equal the product's price string exactly.
   */
  private static MRGSMap receipt(String productId, String price, String currency) {
    MRGSMap params = new MRGSMap();
    params.put("receipt", Map.of("productId", productId, "price", price, "currency", currency));
    return params;
  }

  @Test
  public void adRevenueFollowsTheRemoteConfig() throws Exception {
    // Only app id "on" gets a config that enables ad revenue reporting; for "off" the server
    // answers an empty config object. Waiting for getLatestConfig means the module has its config
    // before logAdRevenue runs, so a missing af_ad_revenue line reflects the flag and not a race.
    server.setConfig("on", new JSONObject().put("afAdRevenueReportingEnabled", true));
    AppsFlyerProvider provider = start("off", true).getModule(AppsFlyerProvider.class);
    Await.until(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
    provider.logAdRevenue("applovin", "max", "USD", 0.5, Map.of());
    assertFalse(appsFlyerLog().stream().anyMatch(m -> m.contains("af_ad_revenue")));

    provider = start("on", true).getModule(AppsFlyerProvider.class);
    Await.until(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
    // Extra values such as placement are expected in the event beside the af_ keys.
    provider.logAdRevenue("applovin", "max", "USD", 0.5, Map.of("placement", "shop"));
    assertTrue(appsFlyerLog().contains("logEvent af_ad_revenue {af_currency=USD, af_mediation_network=max, "
        + "af_monetization_network=applovin, af_revenue=0.5, placement=shop}"));
  }

  @Test
  public void appsFlyerIdIsKeptAndCustomerIdPassesThrough() {
    AppsFlyerProvider provider = start("app", true).getModule(AppsFlyerProvider.class);
    // The AppsFlyer library here stores a random UUID in shared preferences on first use, so a
    // second call must give the same non-empty string.
    String id = provider.getAppsFlyerId();
    assertFalse(id.isEmpty());
    assertEquals(id, provider.getAppsFlyerId());
    provider.setCustomerUserId("player-7");
    assertTrue(appsFlyerLog().contains("setCustomerUserId player-7"));
  }
}
