/*
 * Hands CoppaApiImpl the app secret held by CoppaIml; the secret is read on every request.
 */
package games.my.mrgs.coppa.internal;

/**
 * Reads the app secret when asked, so a later setUp is seen.
 */
public final class AppSecretProvider {
    private final CoppaIml coppa;

    AppSecretProvider(CoppaIml coppa) {
        this.coppa = coppa;
    }

    public String get() {
        return coppa.getAppSecret();
    }
}
