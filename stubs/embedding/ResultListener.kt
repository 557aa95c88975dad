// Stand-in for the Flutter engine's activity-result listener; true means the result was taken.
package embedding

import android.content.Intent

interface ResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
