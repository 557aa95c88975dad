/*
 * Records failures only while enabled, saving each one as a kind 7 report.
 */
package reporter

import crash.CrashReport

import java.util.Collections

/** Turns throwables caught by the code into crash-shield reports and remembers who failed. */
object CrashReporter {
    @JvmField
    @Volatile
    var enabled: Boolean = false

    private val crashing: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun isCrashing(o: Any): Boolean = o in crashing

    @JvmStatic
    fun handleThrowable(o: Any, e: Throwable) {
        if (!enabled) return
        // The failing object stays in the set, so isCrashing keeps answering true for it; the set
        // is synchronized because failures may arrive from several threads.
        crashing.add(o)
        CrashReport(7, e).save()
    }
}
