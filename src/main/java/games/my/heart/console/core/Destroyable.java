/*
 * Declares one no-argument method, destroy(), that implementing classes must provide.
 */
package games.my.heart.console.core;

public interface Destroyable {
  void destroy();
}
