/* Stand-in for Google Play's age signals API (not served here; no Play Store on this host). */
package com.google.android.play.agesignals;

public final class AgeSignalsRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
