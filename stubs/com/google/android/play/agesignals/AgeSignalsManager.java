/* Stand-in for Google Play's age signals API (not served here; no Play Store on this host). */
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

/**
 * Answers "API not available", as a device without the Play Store does, unless a test has set
 * the next answer.
 */
public final class AgeSignalsManager {
    private static AgeSignalsResult nextResult;
    private static Exception nextException;

    public static synchronized void setNextAnswer(AgeSignalsResult result, Exception exception) {
        nextResult = result;
        nextException = exception;
    }

    public synchronized Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        Task<AgeSignalsResult> task;
        if (nextResult != null) {
            task = new Task<>(nextResult, null);
        } else if (nextException != null) {
            task = new Task<>(null, nextException);
        } else {
            task = new Task<>(null, new AgeSignalsException(-1, "API not available"));
        }
        setNextAnswer(null, null);
        return task;
    }
}
