/*
 * Hands out one shared GDPR instance, made when this class loads.
 */
package games.my.mrgs.gdpr;

import games.my.mrgs.gdpr.internal.GDPR;

public abstract class MRGSGDPR {
    private static final MRGSGDPR instance = new GDPR();

    public static MRGSGDPR getInstance() {
        return instance;
    }
}
