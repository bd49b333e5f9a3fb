/*
 * Starts a view intent for a result, pinned to one browser package, only when some activity can
 * take it.
 */
package games.my.mrgs.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens the uri in a Custom Tab of the browser package; false when nothing can handle it.
 */
fun launchCustomTabForResult(activity: Activity, uri: Uri, requestCode: Int, browserPackage: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(browserPackage)
        .putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", null) })
    // Checked first because startActivityForResult throws when no activity matches the pinned
    // package.
    if (activity.packageManager.resolveActivity(intent, 0) == null) {
        return false
    }
    activity.startActivityForResult(intent, requestCode)
    return true
}
