/*
 * Merges console log entries that share a message into one collapsed entry, counting repeats; the
 * map persists across calls until clear() empties it.
 */
package games.my.heart.console.utils;

import games.my.heart.console.console.ConsoleCollapsedLogEntry;
import games.my.heart.console.console.ConsoleLogEntry;

import java.util.HashMap;
import java.util.Map;

public class ConsoleLogCollapser {
    /**
     * Keyed by message text, so each distinct message maps to exactly one collapsed entry.
     */
    private final Map<String, ConsoleCollapsedLogEntry> table = new HashMap<>();

    public ConsoleCollapsedLogEntry addEntry(ConsoleLogEntry entry) {
        // A repeat of a seen message bumps its count rather than adding a row, e.g. the same
        // message logged three times yields one entry counted three times.
        ConsoleCollapsedLogEntry collapsedEntry = table.get(entry.message);
        if (collapsedEntry == null) {
            collapsedEntry = new ConsoleCollapsedLogEntry(entry);
            table.put(collapsedEntry.message, collapsedEntry);
        } else {
            collapsedEntry.increaseCount();
        }
        // Callers get the shared entry, new or updated, so they can refresh the display for it.
        return collapsedEntry;
    }

    public void clear() {
        table.clear();
    }
}
