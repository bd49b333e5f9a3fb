/*
 * Lists the modules MRGServiceImpl.start tries to load: a name for its logs and the class to build
 * by reflection.
 */
package games.my.mrgs.internal;

public enum MRGSModules {
    ANALYTICS("MRGSAnalytics", "games.my.mrgs.analytics.internal.MRGSAnalyticsModule");

    public final String moduleName;
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
