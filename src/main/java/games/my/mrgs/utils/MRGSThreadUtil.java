/*
 * Runs a task on the main thread: at once when the caller is already there, otherwise posted to
 * the end of its queue.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

public final class MRGSThreadUtil {
    private MRGSThreadUtil() {}

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
