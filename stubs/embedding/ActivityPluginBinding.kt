// Stand-in for the Flutter engine's activity binding of one activity: the activity and its result listeners.
package embedding

import android.app.Activity
import android.content.Intent

/**
 * Flutter's engine offers a result to every listener, but this binding stops at the first listener
 * that takes it.
 */
class ActivityPluginBinding(@JvmField val activity: Activity) {
    private val listeners = ArrayList<ResultListener>()

    fun addActivityResultListener(listener: ResultListener) {
        listeners.add(listener)
    }

    /** Hands the result to the listeners until one takes it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        listeners.any { it.onActivityResult(requestCode, resultCode, data) }
}
