/*
 * Base for modules that MRGServiceImpl creates by reflection and keeps only when init returns
 * true. A kept module gets onAppStart once, on the first activity start, and onStart on every
 * activity start; both do nothing by default.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

public abstract class MRGSLifecycleModule {

    /**
     * Returns whether the module started; only started modules get lifecycle calls.
     */
    public abstract boolean init(
        MRGService service,
        MRGServiceParams serviceParams,
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        Map<String, JSONObject> integrations
    );

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getBuild();

    public abstract String getVersionString();

    public void onAppStart(Activity activity) {}

    public void onStart(Activity activity) {}
}
