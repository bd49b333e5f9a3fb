/*
 * Checks with Robolectric that SettingsStorage loads layered values and round-trips a save. The
 * first test reads the starting values, then overrides them through the preferences file named
 * after the Settings class. The second test saves changed nested values and expects both the
 * listener and a reload to match.
 */
package games.my.heart.console.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void loadLayersDefaultsResourcesAndPreferences() {
    Settings settings = SettingsStorage.load(context);
    assertEquals(1000, settings.capacity);
    assertEquals(512, settings.trim);
    assertEquals(ExceptionWarningSettings.DisplayMode.ERRORS, settings.exceptionWarning.displayMode);
    assertEquals(true, settings.overlay.enabled);
    assertEquals(2.5f, settings.overlay.timeout, 0f);
    assertEquals(0xff112233, settings.overlay.colors.debug.foreground);
    assertEquals(0xffea4646, settings.overlay.colors.error.foreground);

    // Writes capacity 64 and a non-numeric timeout; commit is synchronous, so the next load sees
    // both.
    context.getSharedPreferences(Settings.class.getCanonicalName(), Context.MODE_PRIVATE).edit()
        .putInt("console_capacity", 64).putString("console_overlay_timeout", "bad").commit();
    settings = SettingsStorage.load(context);
    assertEquals(64, settings.capacity);
    // The unparsable "bad" is passed over and the timeout keeps 2.5, while the valid capacity of
    // 64 is taken.
    assertEquals(2.5f, settings.overlay.timeout, 0f);
  }

  @Test
  public void saveIsLoadedBackAndNotifiesListener() {
    Settings[] notified = new Settings[1];
    // The listener is static state, so it is reset to null after the save to keep other tests from
    // triggering it.
    SettingsStorage.setListener(s -> notified[0] = s);
    Settings settings = new Settings();
    settings.trim = 7;
    settings.exceptionWarning.displayMode = ExceptionWarningSettings.DisplayMode.NONE;
    settings.overlay.maxVisibleLines = 9;
    settings.overlay.colors.warning.background = 0xff000001;
    SettingsStorage.save(context, settings);
    SettingsStorage.setListener(null);

    // The listener receives the very object passed to save, not a copy.
    assertSame(settings, notified[0]);
    // Relies on Settings equality covering the nested values changed above.
    assertEquals(settings, SettingsStorage.load(context));
  }
}
