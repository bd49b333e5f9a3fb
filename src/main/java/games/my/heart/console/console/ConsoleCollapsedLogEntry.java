/*
 * Wraps a log entry's message with a repeat count that starts at 1 and grows by one on each
 * increaseCount call.
 */
package games.my.heart.console.console;

public class ConsoleCollapsedLogEntry extends ConsoleLogEntry {
  public int count = 1;

  public ConsoleCollapsedLogEntry(ConsoleLogEntry entry) {
    super(entry.message);
  }

  public void increaseCount() {
    count++;
  }
}
