/*
 * Lazily creates one instance per requested class through its no-argument constructor, even a
 * private one, and caches it.
 */
package games.my.mrgs.internal.integration;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class MRGSIntegrationCheck {
    /**
     * Guarded by the synchronized getter, so two threads asking for the same class get the same
     * object.
     */
    private static final Map<Class<?>, Object> diagnostics = new HashMap<>();

    private MRGSIntegrationCheck() {}

    /**
     * One diagnostic record per class, created on first request.
     */
    public static synchronized <T> T getDiagnosticInfo(Class<T> type) {
        Object info = diagnostics.get(type);
        if (info == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                info = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A class with no such constructor, or one whose constructor throws, becomes an
                // unchecked IllegalArgumentException, and nothing is cached.
                throw new IllegalArgumentException("Couldn't create " + type, e);
            }
            diagnostics.put(type, info);
        }
        return type.cast(info);
    }
}
