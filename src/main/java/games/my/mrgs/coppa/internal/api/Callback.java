/*
 * Result callback that gets either the parsed data on success or the exception that stopped the
 * call.
 */
package games.my.mrgs.coppa.internal.api;

public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(Exception exception);
}
