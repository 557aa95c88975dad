/*
 * Has one value, SUCCESS, which TaskRunner.startTask returns.
 */
package tasks

enum class TaskResult {
    SUCCESS,
}
