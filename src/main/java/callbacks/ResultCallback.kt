/*
 * Receives either a result value or an exception; TaskRunnable is what calls it.
 */
package callbacks

interface ResultCallback {
    fun onResult(result: Any?)
    fun onError(error: Exception)
}
