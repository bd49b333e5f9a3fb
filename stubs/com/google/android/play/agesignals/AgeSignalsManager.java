/* Stand-in for Google Play's age signals API (not served here; no Play Store on this host). */
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

/**
 * Answers "API not available", as a device without the Play Store does, unless a test has set
 * the next answer or made the next request stay pending.
 */
public final class AgeSignalsManager {
    private static AgeSignalsResult nextResult;
    private static Exception nextException;
    private static boolean nextPending;

    public static synchronized void setNextAnswer(AgeSignalsResult result, Exception exception) {
        nextResult = result;
        nextException = exception;
    }

    public static synchronized void setNextPending() {
        nextPending = true;
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return nextTask();
    }

    private static synchronized Task<AgeSignalsResult> nextTask() {
        Task<AgeSignalsResult> task;
        if (nextPending) {
            task = new Task<>(null, null);
        } else if (nextResult != null) {
            task = new Task<>(nextResult, null);
        } else if (nextException != null) {
            task = new Task<>(null, nextException);
        } else {
            task = new Task<>(null, new AgeSignalsException(-1, "API not available"));
        }
        setNextAnswer(null, null);
        nextPending = false;
        return task;
    }
}
