/*
 * Rebuilds a CrashReport from its file by reading the keys that CrashReport.toString writes.
 */
package parsing

import crash.CrashReport
import instrument.CrashFileStore

import java.io.File

object CrashReportParser {
    /** An unreadable file gives a report without fields, which is not valid. */
    @JvmStatic
    fun parse(file: File): CrashReport {
        val json = CrashFileStore.readReport(file.name)
        // A missing or non-positive timestamp becomes null, which makes isValid false.
        return CrashReport(
            file.name,
            json?.optLong("timestamp")?.takeIf { it > 0 },
            json?.optString("class", null),
            json?.optString("message", null),
            json?.optString("callstack", null),
        )
    }
}
