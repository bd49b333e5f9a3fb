/*
 * Mutable holder for a single display-mode choice, with value-based equals and hashCode so two
 * instances match when their modes match.
 */
package games.my.heart.console.settings;

public final class ExceptionWarningSettings {

  public enum DisplayMode {
    NONE,
    ERRORS,
    EXCEPTIONS,
    ALL
  }

  /**
   * Defaults to ALL; SettingsStorage may replace it by enum name.
   */
  public DisplayMode displayMode = DisplayMode.ALL;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExceptionWarningSettings settings = (ExceptionWarningSettings) o;

    if (displayMode != settings.displayMode) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return displayMode != null ? displayMode.hashCode() : 0;
  }
}
