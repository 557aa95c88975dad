/*
 * Starts a task named by a nullable string and returns its result.
 */
package tasks

interface TaskRunner {
    fun startTask(task: String?): TaskResult
}
