/* Stand-in for Google Play services' tasks API (not served here). */
package com.google.android.gms.tasks;

/**
 * An already finished task, whose listeners run at once on the caller's thread, or, with neither
 * a result nor an exception, one that stays pending and runs none.
 */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs the listener at once on the caller's thread, whereas Play services calls it on the
        // main thread.
        if (result != null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
