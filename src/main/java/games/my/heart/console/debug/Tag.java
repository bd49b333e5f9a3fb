/*
 * A label whose name is set once, in the constructor.
 */
package games.my.heart.console.debug;

public class Tag {
  public final String name;

  public Tag(String name) {
    this.name = name;
  }
}
