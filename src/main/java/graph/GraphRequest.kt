/*
 * Sends one JSON request over HttpURLConnection and hands the parsed answer both to an optional
 * callback and to the caller. execute is the only entry point: send builds the URL from
 * AppIdProvider.graphBaseUrl, writes the body and parses a 2xx reply, while execute turns any
 * exception into a null answer.
 */
package graph

import sdk.AppIdProvider

import android.util.Log

import org.json.JSONObject

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** One request to the graph server at "<graph base URL>/<path>". */
class GraphRequest(
    private val accessToken: String?,
    val path: String,
    private val body: JSONObject?,
    private val method: String,
    private val callback: Callback?,
) {
    fun interface Callback {
        /** Gets the JSON answer, or null when the request failed. */
        fun onCompleted(response: JSONObject?)
    }

    /** Sends the request and hands the answer to the callback; returns it too. */
    fun execute(): JSONObject? {
        val response = try {
            send()
        } catch (e: Exception) {
            Log.w("GraphRequest", "Request to $path failed: $e")
            null
        }
        // The callback runs on the calling thread even when the answer is null, so every callback
        // has to test for null, as ResultCallback does.
        callback?.onCompleted(response)
        return response
    }

    private fun send(): JSONObject? {
        // Without a base URL, null is returned before any connection is made.
        val baseUrl = AppIdProvider.graphBaseUrl ?: return null
        // The token is URL-encoded, e.g. "a b" becomes ?access_token=a+b.
        val query = if (accessToken == null) "" else "?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
        val connection = URL("$baseUrl/$path$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // use closes the output stream, so the whole body has been written before
                // responseCode is read.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Any status outside 200 to 299, e.g. 404, gives null rather than an exception.
            if (connection.responseCode !in 200..299) return null
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // Disconnect runs on every path, including the early return and a failed JSON parse.
            connection.disconnect()
        }
    }
}
