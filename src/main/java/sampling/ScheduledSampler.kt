/*
 * Each run of the task asks ActivityManager whether this process is listed as not responding. It
 * saves a kind 9 report carrying the main thread's stack. Any failure goes to CrashReporter
 * instead of escaping the task.
 */
package sampling

import crash.CrashReport
import reporter.CrashReporter
import sdk.AppIdProvider

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.content.Context
import android.os.Looper
import android.os.Process

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** Checks whether this process is listed as not responding and saves one sampling report an episode. */
object ScheduledSampler {
    @JvmField
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Remembers the previous check's result, so that a report is saved only when the state
     * changes.
     */
    private var notResponding = false

    @JvmField
    val task = Runnable {
        try {
            val activityManager = AppIdProvider.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val listed = activityManager.processesInErrorState.orEmpty().any {
                it.pid == Process.myPid() && it.condition == ProcessErrorStateInfo.NOT_RESPONDING
            }
            // A report is saved only on the change from not listed to listed; e.g. checks reading
            // listed, listed, clear save one report, and a later listing saves another.
            if (listed && !notResponding) {
                // The report carries the main thread's stack, not this sampler thread's.
                val stack = Looper.getMainLooper().thread.stackTrace
                CrashReport(9, Exception("Application not responding").apply { stackTrace = stack }).save()
            }
            notResponding = listed
        } catch (e: Throwable) {
            // Any failure, including a missing context, is passed on with this class as the
            // failing object.
            CrashReporter.handleThrowable(ScheduledSampler::class.java, e)
        }
    }
}
