/*
 * Holds four shared Tag constants, each constructed once with a fixed label string.
 */
package games.my.heart.console.debug;

public class Tags {
  public static final Tag PLUGIN = new Tag("Plugin");
  public static final Tag CONSOLE = new Tag("Console");
  public static final Tag WARNING_VIEW = new Tag("Warning");
  public static final Tag OVERLAY_VIEW = new Tag("Overlay");
}
