/*
 * Creates Handlers that post asynchronous messages, picking the API by platform level. At load
 * time it wraps a handler for the main looper in a MainHandlerContext and catches any failure.
 */
package app.mainthread

import results.ExceptionWrapper

import failures.ResultWrapper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // A failure while building the main-thread context yields null
        val result: Any = try {
            MainHandlerContext(false, createHandler(Looper.getMainLooper()))
        } catch (e: Throwable) {
            ResultWrapper.createFailure(e)
        }
        val mainContext = (if (result is ExceptionWrapper) null else result) as MainHandlerContext?
    }

    @JvmStatic
    fun createHandler(handlerLooper: Looper): Handler {
        // From API 28, the public createAsync is called reflectively. Below that, the hidden
        // constructor with async set to true is tried. If it is absent, a plain synchronous
        // Handler is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(
                null,
                handlerLooper
            ) as Handler
        } else try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                java.lang.Boolean.TYPE
            )
                .newInstance(handlerLooper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(handlerLooper)
        }
    }
}
