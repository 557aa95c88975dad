/*
 * Collects saved sampling reports and uploads them in one post; started is an atomic flag kept for
 * its callers.
 */
package sampling

import callbacks.ReportCallback
import filters.ReportFileFilter
import instrument.CrashFileStore
import parsing.CrashReportParser
import platform.PlatformUtils

import org.json.JSONArray

import java.util.concurrent.atomic.AtomicBoolean

object PeriodicTaskRunner {
    @JvmField
    val started = AtomicBoolean(false)

    /** Uploads the valid saved sampling reports; their files are deleted once the post succeeds. */
    @JvmStatic
    fun sendReports() {
        // Restricted processing stops the run before any file is read.
        if (PlatformUtils.isRestricted()) return
        // Without a context or a readable directory the run ends; only names carrying kind 9's
        // prefix are listed.
        val files = CrashFileStore.getReportDir()?.listFiles(ReportFileFilter(9)) ?: return
        val reports = files.map { CrashReportParser.parse(it) }.filter { it.isValid() }
        if (reports.isEmpty()) return
        val array = JSONArray()
        reports.forEach { array.put(it) }
        // ReportCallback kind 1 deletes only these valid reports' files on success, so invalid
        // files stay in the directory.
        CrashFileStore.sendReports("anr_reports", array, ReportCallback(reports, 1))
    }
}
