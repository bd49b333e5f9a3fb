/*
 * Checks that CustomTabActivity, when created before MRGService has started in this JVM, finishes
 * on create without starting the browser. It does this by building the tab from the very intent
 * that launch() started from a bare game activity.
 */
package games.my.mrgs.billing.internal.mygames;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own (see the pom), so MRGService has not started. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabActivityBeforeStartTest {
  @Test
  public void finishesWithoutOpeningTheBrowser() {
    Activity game = Robolectric.setupActivity(Activity.class);
    CustomTabActivity.launch(game, "browser_only", new Bundle(), new ResultReceiver(null));
    CustomTabActivity tab = Robolectric.buildActivity(CustomTabActivity.class,
        shadowOf(game).getNextStartedActivityForResult().intent).create().get();
    assertTrue(tab.isFinishing());
    assertNull(shadowOf(tab).getNextStartedActivityForResult());
  }
}
