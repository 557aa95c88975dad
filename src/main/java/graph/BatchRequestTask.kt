/*
 * Submits the whole batch as one task. Null requests are skipped, and a failing send is caught
 * inside execute, so the later requests still run.
 */
package graph

import java.util.concurrent.Executor

/** Runs a batch's requests, one after another, on an executor. */
class BatchRequestTask(private val batch: RequestBatch) {
    fun executeOnExecutor(executor: Executor) {
        executor.execute { batch.requests.forEach { it?.execute() } }
    }
}
