/*
 * Checks that ConsoleLogCollapser folds repeated messages into one entry whose count rises, and
 * that clear forgets them.
 */
package games.my.heart.console.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import games.my.heart.console.console.ConsoleCollapsedLogEntry;
import games.my.heart.console.console.ConsoleLogEntry;
import org.junit.Test;

public class ConsoleLogCollapserTest {
  @Test
  public void repeatsRaiseTheCountUntilCleared() {
    ConsoleLogCollapser collapser = new ConsoleLogCollapser();
    ConsoleCollapsedLogEntry a = collapser.addEntry(new ConsoleLogEntry("a"));
    assertEquals(1, a.count);
    // The same text returns the same object, now counted twice; a different text, "b", starts at
    // 1.
    assertSame(a, collapser.addEntry(new ConsoleLogEntry("a")));
    assertEquals(2, a.count);
    assertEquals(1, collapser.addEntry(new ConsoleLogEntry("b")).count);

    collapser.clear();
    ConsoleCollapsedLogEntry again = collapser.addEntry(new ConsoleLogEntry("a"));
    // After clear, a repeat of "a" gets a fresh entry that counts from 1.
    assertNotSame(a, again);
    assertEquals(1, again.count);
  }
}
