/*
 * Polls a condition for up to 10 seconds, idling the Robolectric main looper between checks, and
 * throws AssertionError on timeout.
 */
package games.my.mrgs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Runs the main looper until background work has posted what the condition waits for. */
public final class Await {
  public static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      // Runs the main-thread work that background tasks posted, such as UI-thread callbacks.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        // The 5 ms sleep gives background threads time to make progress between looper passes.
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
