/* Stand-in for Google Play services' tasks API (not served here). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
