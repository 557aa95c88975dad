/*
 * Pairs a Runnable task with the Executor meant to run it.
 */
package work

import java.util.concurrent.Executor

class ExecutorHolder(private val executor: Executor, val task: Runnable) {

    fun executor() = executor
}
