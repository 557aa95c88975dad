/*
 * Chains into a thread's uncaught-exception handling, saving a kind 5 crash report first.
 */
package crashhandler

import crash.CrashReport

/** Saves an uncaught exception as a crash report, then hands it to the previous handler. */
class CrashHandlerInstaller(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            CrashReport(5, e).save()
        } finally {
            // Runs in finally, so the previous handler still gets the exception when saving the
            // report throws.
            previous?.uncaughtException(thread, e)
        }
    }

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        @Volatile
        var instance: CrashHandlerInstaller? = null
    }
}
