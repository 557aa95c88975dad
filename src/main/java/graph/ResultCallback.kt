/*
 * Acts on the server's answer only when its JSON has success set to true.
 */
package graph

import crash.CrashReport
import errors.ErrorReport
import instrument.CrashFileStore

import org.json.JSONObject

/** After a successful post, kind 2 deletes its crash-shield report, kind 3 its error reports' files. */
class ResultCallback(private val kind: Int, private val value: Any?) : GraphRequest.Callback {
    override fun onCompleted(response: JSONObject?) {
        if (response?.optBoolean("success") != true) return
        when (kind) {
            2 -> (value as CrashReport).delete()
            // Every item must be an ErrorReport; deleteReport ignores a null filename.
            3 -> (value as List<*>).forEach { CrashFileStore.deleteReport((it as ErrorReport).filename) }
        }
    }
}
