/*
 * Handles the answer to the sampling upload that PeriodicTaskRunner posts.
 */
package callbacks

import crash.CrashReport
import graph.GraphRequest

import org.json.JSONObject

/** After a successful post, kind 1 deletes the files of the crash reports it was given. */
class ReportCallback(private val reports: List<CrashReport>, private val kind: Int) : GraphRequest.Callback {
    override fun onCompleted(response: JSONObject?) {
        // A failed request gives null and a missing success field reads as false; in both cases
        // the files are kept for a later upload.
        if (response?.optBoolean("success") == true && kind == 1) reports.forEach { it.delete() }
    }
}
