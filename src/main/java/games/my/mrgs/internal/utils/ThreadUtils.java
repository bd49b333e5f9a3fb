/*
 * Runs tasks on one shared background thread. GDPR, config and transfer requests all queue there,
 * so a slow request delays the ones after it.
 */
package games.my.mrgs.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    /**
     * One worker, so background requests run in the order they were made.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MRGSBackground");
        // A daemon thread, so a pending task doesn't keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {}

    public static void invokeInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
