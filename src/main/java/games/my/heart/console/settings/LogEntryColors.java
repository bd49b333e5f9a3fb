/*
 * Mutable pair of packed color ints with value equality and a hexadecimal string form for
 * inspection.
 */
package games.my.heart.console.settings;

import games.my.heart.console.utils.StringUtils;

public class LogEntryColors {
  public int foreground;
  public int background;

  public LogEntryColors(int foreground, int background) {
    this.foreground = foreground;
    this.background = background;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LogEntryColors colors = (LogEntryColors) o;

    if (foreground != colors.foreground) return false;
    if (background != colors.background) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes both fields with the 31 multiplier, consistent with equals, so swapped foreground and
    // background usually hash differently.
    int result = foreground;
    result = 31 * result + background;
    return result;
  }

  @Override
  public String toString() {
    // Hex placeholders show each packed color as its raw digits rather than as a signed decimal.
    return StringUtils.format("foreground=%x background=%x", foreground, background);
  }
}
