/*
 * Builds an ExceptionWrapper, which holds a throwable as a failed result.
 */
package failures

import results.ExceptionWrapper

object ResultWrapper {
    @JvmStatic
    fun createFailure(e: Throwable) = ExceptionWrapper(e)
}
