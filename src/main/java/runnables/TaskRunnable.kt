/*
 * Dispatches by kind to a callback or an executor holder.
 */
package runnables

import callbacks.ResultCallback
import kotlin.jvm.internal.Ref
import work.ExecutorHolder

/** One of several small jobs, chosen by [kind], posted to an executor. */
class TaskRunnable(val kind: Int, val owner: Any?, val value: Any? = null) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 5 passes the element of a Ref.ObjectRef, kind 8 passes value as it is, and kind
            // 6 passes value as the error. Kinds 27 and 28 run the owner's task, and any other
            // kind does nothing.
            5 -> (owner as ResultCallback).onResult((value as Ref.ObjectRef<*>).element)
            6 -> (owner as ResultCallback).onError(value as Exception)
            8 -> (owner as ResultCallback).onResult(value)
            27, 28 -> (owner as ExecutorHolder).task.run()
        }
    }
}
