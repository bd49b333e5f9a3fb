/*
 * Mutable bundle of overlay options (an on/off flag, a visible-line limit, a timeout and per-level
 * colors), compared by value across all four fields.
 */
package games.my.heart.console.settings;

import java.util.Objects;

public final class OverlaySettings {
  public boolean enabled = false;
  public int maxVisibleLines = 3;
  public float timeout = 1.0f;
  public LogColors colors = new LogColors();

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OverlaySettings settings = (OverlaySettings) o;

    if (enabled != settings.enabled) return false;
    if (maxVisibleLines != settings.maxVisibleLines) return false;
    // Float.compare counts NaN as equal to itself and tells 0.0f apart from -0.0f, unlike ==.
    if (Float.compare(settings.timeout, timeout) != 0) return false;
    if (!Objects.equals(colors, settings.colors)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = (enabled ? 1 : 0);
    result = 31 * result + maxVisibleLines;
    // Both signed zeros hash to 0 here because -0.0f == +0.0f; any other value contributes its raw
    // bit pattern.
    result = 31 * result + (timeout != +0.0f ? Float.floatToIntBits(timeout) : 0);
    result = 31 * result + (colors != null ? colors.hashCode() : 0);
    return result;
  }
}
