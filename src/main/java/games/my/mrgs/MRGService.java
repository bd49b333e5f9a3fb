/*
 * Entry point that holds one eagerly created MRGServiceImpl. service casts that instance to
 * MRGServiceImpl and calls start, passing the context, params and module params through unchanged.
 */
package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.MRGServiceImpl;

public abstract class MRGService {
    private static final MRGService instance = new MRGServiceImpl();

    public static MRGService getInstance() {
        return instance;
    }

    /**
     * Starts the service and every module whose params are given.
     */
    public static void service(Context context, MRGServiceParams params, MRGSModuleParams... moduleParams) {
        ((MRGServiceImpl) instance).start(context, params, moduleParams);
    }

    public abstract boolean isInitialized();
}
