/*
 * Does its work on its own thread once started.
 */
package tasks

import java.net.HttpURLConnection
import java.net.URL

/** Requests the task's URL with a GET; the answer is read and dropped. */
class TaskThread(private val task: String?) : Thread() {
    override fun run() {
        try {
            (URL(task).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            // A null or malformed URL, or a network error, is logged instead of ending the thread
            // with an exception.
            Logger.logError("Task request failed: $task", e)
        }
    }
}
