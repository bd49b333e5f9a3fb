/*
 * Builds a Settings object in layers: constructor defaults first, then app resources looked up by
 * name, then values saved earlier in a private SharedPreferences file. save writes every field
 * back and then notifies one static listener. The same key strings serve both as resource names
 * and as preference keys. Malformed or mistyped values are skipped silently, so the earlier
 * layer's value stays in place.
 */
package games.my.heart.console.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import java.util.function.Consumer;

public class SettingsStorage {
  /**
   * One process-wide listener; setListener replaces any previous one, and null turns notification
   * off.
   */
  private static Listener listener;

  /**
   * Each key is both a resource name passed to getIdentifier and a SharedPreferences key.
   */
  private static final String KEY_CAPACITY = "console_capacity";
  private static final String KEY_TRIM = "console_trim";
  private static final String KEY_DISPLAY_MODE = "console_exception_warning_display_mode";
  private static final String KEY_OVERLAY_ENABLED = "console_overlay_enabled";
  private static final String KEY_OVERLAY_MAX_LINES = "console_overlay_max_visible_lines";
  private static final String KEY_OVERLAY_TIMEOUT = "console_overlay_timeout";
  private static final String KEY_COLOR_EXCEPTION_FG = "console_color_exception_fg";
  private static final String KEY_COLOR_EXCEPTION_BG = "console_color_exception_bg";
  private static final String KEY_COLOR_ERROR_FG = "console_color_error_fg";
  private static final String KEY_COLOR_ERROR_BG = "console_color_error_bg";
  private static final String KEY_COLOR_WARNING_FG = "console_color_warning_fg";
  private static final String KEY_COLOR_WARNING_BG = "console_color_warning_bg";
  private static final String KEY_COLOR_DEBUG_FG = "console_color_debug_fg";
  private static final String KEY_COLOR_DEBUG_BG = "console_color_debug_bg";

  public static void setListener(Listener listener) {
    SettingsStorage.listener = listener;
  }

  /**
   * Order matters: resources override defaults, then stored preferences override resources, so a
   * saved choice wins over packaged configuration.
   */
  public static Settings load(Context context) {
    Settings settings = readFromResources(context);
    loadFromPrefs(context, settings);
    return settings;
  }

  /**
   * Resources are resolved by name at run time, so none has to exist. getIdentifier returns 0 when
   * no resource of that name and type exists, and the default is kept.
   */
  private static Settings readFromResources(Context context) {
    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    Settings settings = new Settings();

    int capacityId = resources.getIdentifier(KEY_CAPACITY, "integer", packageName);
    if (capacityId != 0) settings.capacity = resources.getInteger(capacityId);

    int trimId = resources.getIdentifier(KEY_TRIM, "integer", packageName);
    if (trimId != 0) settings.trim = resources.getInteger(trimId);

    // The string must match an enum constant exactly, e.g. "ERRORS"; valueOf is case-sensitive,
    // and any other text keeps ALL.
    int exceptionWarnModeId = resources.getIdentifier(KEY_DISPLAY_MODE, "string", packageName);
    if (exceptionWarnModeId != 0) {
      String exceptionWarnModeName = resources.getString(exceptionWarnModeId);
      try {
        settings.exceptionWarning.displayMode =
            ExceptionWarningSettings.DisplayMode.valueOf(exceptionWarnModeName);
      } catch (IllegalArgumentException e) {
        // If there is wrong value, ignore it
      }
    }

    int overlayEnabledId = resources.getIdentifier(KEY_OVERLAY_ENABLED, "bool", packageName);
    if (overlayEnabledId != 0) settings.overlay.enabled = resources.getBoolean(overlayEnabledId);

    int overlayMaxVisibleLinesId =
        resources.getIdentifier(KEY_OVERLAY_MAX_LINES, "integer", packageName);
    if (overlayMaxVisibleLinesId != 0) {
      settings.overlay.maxVisibleLines = resources.getInteger(overlayMaxVisibleLinesId);
    }

    // The timeout comes from a string resource and is parsed, e.g. "2.5" becomes 2.5f; unparsable
    // text keeps the default 1.0f.
    int overlayTimeoutId = resources.getIdentifier(KEY_OVERLAY_TIMEOUT, "string", packageName);
    if (overlayTimeoutId != 0) {
      String timeout = resources.getString(overlayTimeoutId);
      try {
        settings.overlay.timeout = Float.parseFloat(timeout);
      } catch (NumberFormatException e) {
        // ignore it
      }
    }

    updateColor(resources, packageName, KEY_COLOR_EXCEPTION_FG, color -> settings.overlay.colors.exception.foreground = color);
    updateColor(resources, packageName, KEY_COLOR_EXCEPTION_BG, color -> settings.overlay.colors.exception.background = color);
    updateColor(resources, packageName, KEY_COLOR_ERROR_FG, color -> settings.overlay.colors.error.foreground = color);
    updateColor(resources, packageName, KEY_COLOR_ERROR_BG, color -> settings.overlay.colors.error.background = color);
    updateColor(resources, packageName, KEY_COLOR_WARNING_FG, color -> settings.overlay.colors.warning.foreground = color);
    updateColor(resources, packageName, KEY_COLOR_WARNING_BG, color -> settings.overlay.colors.warning.background = color);
    updateColor(resources, packageName, KEY_COLOR_DEBUG_FG, color -> settings.overlay.colors.debug.foreground = color);
    updateColor(resources, packageName, KEY_COLOR_DEBUG_BG, color -> settings.overlay.colors.debug.background = color);

    return settings;
  }

  /**
   * Looks up a string resource and passes the parsed color to the consumer. Color.parseColor
   * accepts forms such as #RRGGBB or #AARRGGBB, and any exception skips the assignment.
   */
  private static void updateColor(Resources resources, String packageName, String key, Consumer<Integer> consumer) {
    int colorId = resources.getIdentifier(key, "string", packageName);
    if (colorId != 0) {
      String color = resources.getString(colorId);
      try {
        consumer.accept(Color.parseColor(color));
      } catch (Exception e) {
        // If hex code is wrong, ignore it
      }
    }
  }

  /**
   * Scalar fields are overwritten only when their key exists, so resource values survive for keys
   * that were never saved.
   */
  private static void loadFromPrefs(Context context, Settings settings) {
    SharedPreferences prefs = getSharedPreferences(context);
    if (prefs.contains(KEY_CAPACITY)) {
      settings.capacity = prefs.getInt(KEY_CAPACITY, settings.capacity);
    }
    if (prefs.contains(KEY_TRIM)) {
      settings.trim = prefs.getInt(KEY_TRIM, settings.trim);
    }
    if (prefs.contains(KEY_DISPLAY_MODE)) {
      String exceptionWarnModeName = prefs.getString(KEY_DISPLAY_MODE, null);
      if (exceptionWarnModeName != null) {
        try {
          settings.exceptionWarning.displayMode =
              ExceptionWarningSettings.DisplayMode.valueOf(exceptionWarnModeName);
        } catch (IllegalArgumentException e) {
          // If there is wrong value, ignore it
        }
      }
    }
    if (prefs.contains(KEY_OVERLAY_ENABLED)) {
      settings.overlay.enabled = prefs.getBoolean(KEY_OVERLAY_ENABLED, settings.overlay.enabled);
    }
    if (prefs.contains(KEY_OVERLAY_MAX_LINES)) {
      settings.overlay.maxVisibleLines =
          prefs.getInt(KEY_OVERLAY_MAX_LINES, settings.overlay.maxVisibleLines);
    }
    // getFloat throws ClassCastException when the key holds a different type; in that case the
    // resource value is kept.
    if (prefs.contains(KEY_OVERLAY_TIMEOUT)) {
      try {
        settings.overlay.timeout = prefs.getFloat(KEY_OVERLAY_TIMEOUT, settings.overlay.timeout);
      } catch (ClassCastException e) {
        // ignore it
      }
    }
    // Colors skip the contains check because getInt returns the current value, passed as the
    // fallback, when the key is absent.
    settings.overlay.colors.exception.foreground =
        prefs.getInt(KEY_COLOR_EXCEPTION_FG, settings.overlay.colors.exception.foreground);
    settings.overlay.colors.exception.background =
        prefs.getInt(KEY_COLOR_EXCEPTION_BG, settings.overlay.colors.exception.background);
    settings.overlay.colors.error.foreground =
        prefs.getInt(KEY_COLOR_ERROR_FG, settings.overlay.colors.error.foreground);
    settings.overlay.colors.error.background =
        prefs.getInt(KEY_COLOR_ERROR_BG, settings.overlay.colors.error.background);
    settings.overlay.colors.warning.foreground =
        prefs.getInt(KEY_COLOR_WARNING_FG, settings.overlay.colors.warning.foreground);
    settings.overlay.colors.warning.background =
        prefs.getInt(KEY_COLOR_WARNING_BG, settings.overlay.colors.warning.background);
    settings.overlay.colors.debug.foreground =
        prefs.getInt(KEY_COLOR_DEBUG_FG, settings.overlay.colors.debug.foreground);
    settings.overlay.colors.debug.background =
        prefs.getInt(KEY_COLOR_DEBUG_BG, settings.overlay.colors.debug.background);
  }

  /**
   * Writes every field, not only changed ones, so a later load reproduces this object. apply
   * updates the in-memory preferences at once and writes to disk in the background.
   */
  public static void save(Context context, Settings settings) {
    SharedPreferences prefs = getSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(KEY_CAPACITY, settings.capacity);
    editor.putInt(KEY_TRIM, settings.trim);
    editor.putString(KEY_DISPLAY_MODE, settings.exceptionWarning.displayMode.name());
    editor.putBoolean(KEY_OVERLAY_ENABLED, settings.overlay.enabled);
    editor.putInt(KEY_OVERLAY_MAX_LINES, settings.overlay.maxVisibleLines);
    editor.putFloat(KEY_OVERLAY_TIMEOUT, settings.overlay.timeout);
    editor.putInt(KEY_COLOR_EXCEPTION_FG, settings.overlay.colors.exception.foreground);
    editor.putInt(KEY_COLOR_EXCEPTION_BG, settings.overlay.colors.exception.background);
    editor.putInt(KEY_COLOR_ERROR_FG, settings.overlay.colors.error.foreground);
    editor.putInt(KEY_COLOR_ERROR_BG, settings.overlay.colors.error.background);
    editor.putInt(KEY_COLOR_WARNING_FG, settings.overlay.colors.warning.foreground);
    editor.putInt(KEY_COLOR_WARNING_BG, settings.overlay.colors.warning.background);
    editor.putInt(KEY_COLOR_DEBUG_FG, settings.overlay.colors.debug.foreground);
    editor.putInt(KEY_COLOR_DEBUG_BG, settings.overlay.colors.debug.background);
    editor.apply();

    // Copies the static field into a local so that a concurrent setListener cannot change it
    // between the null check and the call.
    Listener listener = SettingsStorage.listener;
    if (listener != null) {
      listener.onSettingsChanged(settings);
    }
  }

  /**
   * The file name is the canonical name of Settings, so load and save always share one file;
   * MODE_PRIVATE limits access to this app.
   */
  private static SharedPreferences getSharedPreferences(Context context) {
    String name = Settings.class.getCanonicalName();
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Called by save after each write, with the instance that was just saved.
   */
  public interface Listener {
    void onSettingsChanged(Settings settings);
  }
}
