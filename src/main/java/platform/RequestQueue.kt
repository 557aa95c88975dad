/*
 * Checks a batch before use; require throws IllegalArgumentException with the given message.
 */
package platform

import graph.RequestBatch

object RequestQueue {
    /** Refuses an empty batch or one that holds null. */
    @JvmStatic
    fun validate(batch: RequestBatch) {
        require(batch.requests.isNotEmpty()) { "The batch is empty" }
        require(null !in batch.requests) { "The batch holds null" }
    }
}
