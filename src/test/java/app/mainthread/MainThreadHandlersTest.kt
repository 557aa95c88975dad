/*
 * Checks that createHandler gives a Handler bound to the given looper whose messages are marked
 * asynchronous, read from a message after it is sent.
 */
package app.mainthread

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainThreadHandlersTest {
    @Test
    fun createHandlerGivesAsyncMainHandler() {
        val handler = MainThreadHandlers.createHandler(Looper.getMainLooper())
        val message = Message.obtain()
        handler.sendMessage(message)
        assertSame(Looper.getMainLooper(), handler.looper)
        assertTrue(message.isAsynchronous)
    }
}
