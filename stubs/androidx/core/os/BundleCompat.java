/* Stand-in for androidx.core's BundleCompat (androidx.core is not served here). */
package androidx.core.os;

import android.os.Build;
import android.os.Bundle;

public final class BundleCompat {
    @SuppressWarnings("deprecation")
    public static <T> T getParcelable(Bundle in, String key, Class<T> clazz) {
        return Build.VERSION.SDK_INT >= 33 ? in.getParcelable(key, clazz) : clazz.cast(in.getParcelable(key));
    }
}
