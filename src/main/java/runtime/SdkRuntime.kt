/*
 * Holds one shared instance, reachable only through the companion, with mutable cookie settings
 * and an error reporter that logs to Logcat.
 */
package runtime

import android.util.Log

class SdkRuntime private constructor() {
    var cookieSettings: Any? = null
    val errorReporter = ErrorReporter()

    class ErrorReporter {
        fun reportError(tag: String, e: Throwable) {
            Log.e(tag, "Reported error", e)
        }
    }

    companion object {
        val instance = SdkRuntime()
    }
}
