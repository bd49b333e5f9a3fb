/*
 * Looks up the AppsFlyer params in the module params map, which is keyed by class.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;

import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerUtils {
    private AppsFlyerUtils() {}

    static MRGSAppsFlyerParams findParams(
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        Map<String, JSONObject> integrations
    ) {
        // Returns null when the map holds no entry for MRGSAppsFlyerParams.class.
        return (MRGSAppsFlyerParams) moduleParams.get(MRGSAppsFlyerParams.class);
    }
}
