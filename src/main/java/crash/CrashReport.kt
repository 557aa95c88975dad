/*
 * Models one saved report and its round trip. The throwable constructor builds a fresh file name
 * and fields, and save writes toString's JSON through CrashFileStore. CrashReportParser reads the
 * same four keys back.
 */
package crash

import filters.ReportFileFilter
import instrument.CrashFileStore

import org.json.JSONObject

import java.util.UUID

/** A saved report: crash (kind 5), crash shield (7) or sampling (9). */
class CrashReport(
    val filename: String,
    val timestamp: Long?,
    val className: String?,
    val message: String?,
    val stack: String?,
) {
    /**
     * The name is the kind's prefix plus a random UUID, e.g. crash_log_<uuid>.json for kind 5,
     * which ReportFileFilter later matches; the timestamp is in seconds since the epoch.
     */
    constructor(kind: Int, e: Throwable) : this(
        ReportFileFilter.prefix(kind) + UUID.randomUUID() + ".json",
        System.currentTimeMillis() / 1000,
        e.javaClass.name,
        e.message,
        e.stackTraceToString(),
    )

    /**
     * A parsed report lacking a timestamp or a stack fails this test and is not uploaded.
     */
    fun isValid(): Boolean = timestamp != null && stack != null

    fun save() = CrashFileStore.writeReport(filename, toString())

    fun delete() = CrashFileStore.deleteReport(filename)

    /**
     * JSONObject.put drops a key whose value is null, so a throwable without a message writes no
     * message key.
     */
    override fun toString(): String = JSONObject()
        .put("timestamp", timestamp)
        .put("class", className)
        .put("message", message)
        .put("callstack", stack)
        .toString()
}
