/*
 * Takes activity results with request code 1001 and returns false for every other code, so other
 * listeners can handle those.
 */
package app.backup

import android.app.Activity
import android.content.Intent

import embedding.ResultListener

/** Answers the plug-in's pending openFilePicker call with the picked URI, or null when cancelled. */
class ActivityResultListener(private val plugin: DataBackupPlugin) : ResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != 1001) {
            return false
        }
        val uri = if (resultCode == Activity.RESULT_OK) data?.data?.toString() else null
        plugin.pendingResult?.success(uri)
        // Clearing the pending result means a second result for the same code answers nothing.
        plugin.pendingResult = null
        return true
    }
}
