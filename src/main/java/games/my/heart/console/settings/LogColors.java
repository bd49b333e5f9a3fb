/*
 * Groups four foreground/background color pairs, one per log level, and compares them by value so
 * that equality of Settings also covers colors.
 */
package games.my.heart.console.settings;

import java.util.Objects;

public class LogColors {
  /**
   * Values are packed 0xAARRGGBB ints, the same form Color.parseColor returns in SettingsStorage;
   * exception and error start out identical.
   */
  public LogEntryColors exception = new LogEntryColors(0xff_ea_46_46, 0xff_1e_1e_1e);
  public LogEntryColors error = new LogEntryColors(0xff_ea_46_46, 0xff_1e_1e_1e);
  public LogEntryColors warning = new LogEntryColors(0xff_cb_cb_40, 0xff_1e_1e_1e);
  public LogEntryColors debug = new LogEntryColors(0xff_9b_dd_ff, 0xff_1e_1e_1e);

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LogColors colors = (LogColors) o;

    if (!Objects.equals(exception, colors.exception)) return false;
    if (!Objects.equals(error, colors.error)) return false;
    if (!Objects.equals(warning, colors.warning)) return false;
    if (!Objects.equals(debug, colors.debug)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination over the same four fields that equals checks, with
    // null fields adding 0, so equal objects hash equally.
    int result = exception != null ? exception.hashCode() : 0;
    result = 31 * result + (error != null ? error.hashCode() : 0);
    result = 31 * result + (warning != null ? warning.hashCode() : 0);
    result = 31 * result + (debug != null ? debug.hashCode() : 0);
    return result;
  }
}
