/*
 * On start, stores the application context and parameters, begins the remote config load, builds
 * each listed module by reflection and keeps those whose init succeeds. It then hooks activity
 * lifecycle and sends an online transfer request. Transfer answers are JSON messages, routed by
 * their action field to the delegate registered for that action, on the UI thread. Modules and
 * delegates sit in concurrent collections because the background worker and the UI thread read
 * them.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.utils.HttpUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService {
    /**
     * Static, so getContext works from any instance. It holds the application context rather than
     * the caller's, so no activity is held by it.
     */
    private static volatile Context appContext;

    private volatile boolean initialized;
    private volatile MRGServiceParams params;
    private final List<MRGSLifecycleModule> modules = new CopyOnWriteArrayList<>();
    private final Map<String, TransferManagerDelegate> delegates = new ConcurrentHashMap<>();

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public String getHost() {
        MRGServiceParams params = this.params;
        // Reads params once into a local, so a concurrent start can't swap it between the null
        // check and the call; gives null before start.
        return params == null ? null : params.getHost();
    }

    public void start(Context context, MRGServiceParams params, MRGSModuleParams... moduleParams) {
        // Must come first: the lifecycle registration below casts appContext to Application.
        setAppContext(context);
        this.params = params;
        // Set before modules initialize, so a module's init already sees isInitialized as true.
        initialized = true;
        // Clearing first makes a repeated start replace earlier modules. Any delegate a module
        // registers from its init is kept.
        modules.clear();
        delegates.clear();
        // Queued on the shared background thread ahead of the online request at the end of start,
        // so the config request goes out first.
        MRGSRemoteConfig.getInstance().load(params.getHost(), params.getAppId());

        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsByClass = new HashMap<>();
        // Keyed by exact runtime class; when two params share a class, the last one wins.
        for (MRGSModuleParams moduleParam : moduleParams) {
            paramsByClass.put(moduleParam.getClass(), moduleParam);
        }
        for (MRGSModules module : MRGSModules.values()) {
            try {
                Constructor<?> constructor = Class.forName(module.className).getDeclaredConstructor();
                constructor.setAccessible(true);
                MRGSLifecycleModule instance = (MRGSLifecycleModule) constructor.newInstance();
                // Each module gets an empty integrations map. A false return leaves the module out
                // of modules, so it gets no lifecycle calls.
                if (instance.init(this, params, paramsByClass, new HashMap<>())) {
                    modules.add(instance);
                    MRGSLog.d("MRGService started " + instance.getName() + " " + instance.getVersionString());
                }
            } catch (ReflectiveOperationException e) {
                MRGSLog.error("MRGService couldn't create module " + module.moduleName, e);
            }
        }
        ((Application) appContext).registerActivityLifecycleCallbacks(new Lifecycle());
        sendTransferRequest("online", new MRGSMap());
    }

    public void registerTransferManagerDelegate(String action, TransferManagerDelegate delegate) {
        delegates.put(action, delegate);
    }

    /**
     * Returns the first kept module that is an instance of type, so a supertype matches too;
     * returns null when none matches.
     */
    public <T> T getModule(Class<T> type) {
        for (MRGSLifecycleModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /**
     * Sends {appId, action, ...params} to the server off the UI thread; each message of the answer
     * goes to the delegate registered for its action.
     */
    public void sendTransferRequest(String action, MRGSMap params) {
        // Host and app id are read on the calling thread when the request is queued, so start must
        // have set params.
        String url = getHost() + "/transfer";
        String appId = this.params.getAppId();
        ThreadUtils.invokeInBackground(() -> {
            try {
                // appId and action are put after the copy, so they override same-named keys in
                // params.
                JSONObject body = new JSONObject(params).put("appId", appId).put("action", action);
                JSONArray messages = new JSONArray(HttpUtils.post(url, body));
                // An element that isn't an object throws and ends the loop; the messages before it
                // have already been dispatched.
                for (int i = 0; i < messages.length(); i++) {
                    dispatch(messages.getJSONObject(i));
                }
            } catch (Exception e) {
                MRGSLog.error("MRGService transfer request " + action + " failed", e);
            }
        });
    }

    private void dispatch(JSONObject json) {
        MRGSMap message = new MRGSMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.put(key, json.opt(key));
        }
        // optString gives an empty string for a missing action, which matches only a delegate
        // registered under that key.
        String action = json.optString("action");
        TransferManagerDelegate delegate = delegates.get(action);
        if (delegate == null) {
            MRGSLog.d("MRGService no delegate for action " + action + ", message dropped");
            return;
        }
        // Posted to the UI thread, since dispatch runs on the background worker.
        MRGSThreadUtil.runOnUiThread(() -> delegate.onTransferMessage(message));
    }

    private final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        private boolean appStarted;

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: the first activity started makes each module get onAppStart and then
            // onStart; any later activity start gives only onStart.
            boolean first = !appStarted;
            appStarted = true;
            for (MRGSLifecycleModule module : modules) {
                if (first) {
                    module.onAppStart(activity);
                }
                module.onStart(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
