/*
 * Root settings object combining exception-warning and overlay options with two integer limits;
 * SettingsStorage fills it in layers, saves it and relies on its value-based equality.
 */
package games.my.heart.console.settings;

import java.util.Objects;

public final class Settings {
  public ExceptionWarningSettings exceptionWarning = new ExceptionWarningSettings();
  public OverlaySettings overlay = new OverlaySettings();
  /**
   * Default is 1 << 12 = 4096.
   */
  public int capacity = 1 << 12;
  /**
   * Evaluated once at construction from the default capacity: 4096 >> 3 = 512. Later changes to
   * capacity leave trim unchanged.
   */
  public int trim = capacity >> 3;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Settings settings = (Settings) o;

    if (capacity != settings.capacity) return false;
    if (trim != settings.trim) return false;
    if (!Objects.equals(exceptionWarning, settings.exceptionWarning)) return false;
    if (!Objects.equals(overlay, settings.overlay)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = exceptionWarning != null ? exceptionWarning.hashCode() : 0;
    result = 31 * result + (overlay != null ? overlay.hashCode() : 0);
    result = 31 * result + capacity;
    result = 31 * result + trim;
    return result;
  }
}
