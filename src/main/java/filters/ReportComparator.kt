/*
 * Sorts newest first by comparing b's timestamp to a's. A null timestamp counts as 0, so such
 * reports come last.
 */
package filters

import crash.CrashReport
import errors.ErrorReport

/** Newest first: kind 7 orders crash reports, 8 error reports. */
class ReportComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = timestampOf(b).compareTo(timestampOf(a))

    private fun timestampOf(report: Any): Long =
        (if (kind == 7) (report as CrashReport).timestamp else (report as ErrorReport).timestamp) ?: 0
}
