/* Stand-in for Google Play's age signals API (not served here; no Play Store on this host). */
package com.google.android.play.agesignals;

import android.content.Context;

public final class AgeSignalsManagerFactory {
    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager();
    }
}
