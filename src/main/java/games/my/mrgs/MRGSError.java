/*
 * Pairs a numeric error code with a message; toString prints both, e.g. MRGSError{code=5,
 * message=timeout}.
 */
package games.my.mrgs;

public class MRGSError {
    private final int code;
    private final String message;

    public MRGSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MRGSError{code=" + code + ", message=" + message + "}";
    }
}
