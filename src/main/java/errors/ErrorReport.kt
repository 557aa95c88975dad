/*
 * Its fields are mutable; toString leaves out the filename, and because JSONObject.put removes a
 * key for null, any unset field is left out too.
 */
package errors

import org.json.JSONObject

/** An error report read from its file. */
class ErrorReport {
    var filename: String? = null
    var errorMessage: String? = null
    var timestamp: Long? = null

    override fun toString(): String =
        JSONObject().put("error_message", errorMessage).put("timestamp", timestamp).toString()
}
