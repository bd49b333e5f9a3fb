/*
 * Sends a named event, together with a map of values, to AppsFlyer.
 */
package games.my.mrgs.analytics;

import java.util.Map;

public interface MRGSAppsFlyer {
    void sendEvent(String eventName, Map<String, Object> eventValues);
}
