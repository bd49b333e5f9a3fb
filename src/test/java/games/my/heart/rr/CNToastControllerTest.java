/*
 * Checks with Robolectric that CNToastController shows a toast only once the activity is stopped,
 * not when it is merely paused.
 */
package games.my.heart.rr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CNToastControllerTest {
  @Test
  public void toastShowsTitleWhenAppGoesToBackground() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
    CNToastController.initialize(controller.get(), "Heart");
    controller.pause();
    // Idling the main looper runs anything the controller posted, so the null check also covers a
    // posted toast.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowToast.getTextOfLatestToast());

    controller.stop();
    shadowOf(Looper.getMainLooper()).idle();
    // The expected text embeds, in quotes, the name passed to initialize.
    assertEquals("“Heart”仍在后台运行，如需回到游戏，请切回游戏进程。", ShadowToast.getTextOfLatestToast());
  }
}
