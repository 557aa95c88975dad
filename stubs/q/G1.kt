// Stand-in for the Flutter engine's activity binding of one activity: a = the activity.
package q

import android.app.Activity
import android.content.Intent
import c8.ResultListener
import c8.b_2

class G1(@JvmField val a: Activity) : b_2 {
    private val listeners = ArrayList<ResultListener>()

    override fun a(listener: ResultListener) {
        listeners.add(listener)
    }

    /** Hands the result to the listeners until one takes it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        listeners.any { it.onActivityResult(requestCode, resultCode, data) }
}
