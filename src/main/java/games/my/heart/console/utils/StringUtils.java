/*
 * Forwards to String.format, with the same patterns and the same exceptions.
 */
package games.my.heart.console.utils;

public class StringUtils {
  public static String format(String format, Object... args) {
    return String.format(format, args);
  }
}
