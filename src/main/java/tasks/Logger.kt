/*
 * Writes an error and its throwable to Logcat under the tag Logger.
 */
package tasks

import android.util.Log

object Logger {
    @JvmStatic
    fun logError(message: String, e: Throwable) {
        Log.e("Logger", message, e)
    }
}
