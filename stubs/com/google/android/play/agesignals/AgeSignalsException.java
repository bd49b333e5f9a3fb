/* Stand-in for Google Play's age signals API (not served here; no Play Store on this host). */
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;

public class AgeSignalsException extends ApiException {
    private final int errorCode;

    public AgeSignalsException(int errorCode, String message) {
        super(errorCode, message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
