/*
 * Maps a report kind to its file-name prefix and accepts only names with that prefix and a .json
 * suffix. Any kind other than 5, 7 and 8, including the sampling kind 9, maps to anr_log_.
 */
package filters

import java.io.File
import java.io.FilenameFilter

/** Report files of one kind: 5 crash, 7 crash shield, 8 error, any other sampling. */
class ReportFileFilter(private val kind: Int) : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean = name.startsWith(prefix(kind)) && name.endsWith(".json")

    companion object {
        @JvmStatic
        fun prefix(kind: Int): String = when (kind) {
            5 -> "crash_log_"
            7 -> "crash_shield_"
            8 -> "error_log_"
            else -> "anr_log_"
        }
    }
}
