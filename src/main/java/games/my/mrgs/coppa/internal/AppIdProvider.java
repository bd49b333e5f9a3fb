/*
 * Hands CoppaApiImpl the app id held by CoppaIml; the id is read on every request.
 */
package games.my.mrgs.coppa.internal;

/**
 * Reads the app id when asked, so a later setUp is seen.
 */
public final class AppIdProvider {
    private final CoppaIml coppa;

    AppIdProvider(CoppaIml coppa) {
        this.coppa = coppa;
    }

    public String get() {
        return coppa.getAppId();
    }
}
