/*
 * Keeps report files in an instrument directory under the app's cache and posts collected reports
 * to the graph server. Every operation goes through getReportDir. Until AppIdProvider.context is
 * set, writes and deletes therefore do nothing and reads return null.
 */
package instrument

import graph.GraphRequest
import requests.GraphRequestFactory
import sdk.AppIdProvider

import org.json.JSONArray
import org.json.JSONObject

import java.io.File

/** Report files under the app's cache dir, and their upload. */
object CrashFileStore {
    @JvmStatic
    fun getReportDir(): File? {
        val context = AppIdProvider.context ?: return null
        // mkdirs runs on every call; it creates the directory on first use and changes nothing
        // once it exists.
        return File(context.cacheDir, "instrument").apply { mkdirs() }
    }

    @JvmStatic
    fun readReport(name: String): JSONObject? = try {
        JSONObject(File(getReportDir(), name).readText())
    } catch (e: Exception) {
        // Any failure, such as a missing file or malformed JSON, gives null.
        null
    }

    @JvmStatic
    fun writeReport(name: String, content: String) {
        getReportDir()?.let { File(it, name).writeText(content) }
    }

    @JvmStatic
    fun deleteReport(name: String?) {
        val dir = getReportDir()
        if (dir != null && name != null) File(dir, name).delete()
    }

    /** Posts {key: reports as a string} to "<app id>/instruments" on the app executor. */
    @JvmStatic
    fun sendReports(key: String, reports: JSONArray, callback: GraphRequest.Callback) {
        // The array is sent as a string value, e.g. {"anr_reports":"[...]"}, not as a nested
        // array.
        val body = JSONObject().put(key, reports.toString())
        val request = GraphRequestFactory.createPostRequest(null, "${AppIdProvider.getAppId()}/instruments", body, callback)
        // The request runs on the configured executor; with the default pool the callback
        // therefore fires later, on another thread.
        AppIdProvider.getExecutor().execute { request.execute() }
    }
}
