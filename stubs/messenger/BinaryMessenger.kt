// Stand-in for the Flutter engine's messenger: delivers calls in-process to each channel's handler.
package messenger

import messaging.MethodCall
import messaging.MethodCallHandler
import results.ResultCallback

/**
 * This is a class that passes method calls as they are, while Flutter's BinaryMessenger is an
 * interface that passes encoded ByteBuffers.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodCallHandler>()

    fun setHandler(channel: String, handler: MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends a call on [channel]; [reply] gets the answer. */
    fun send(channel: String, method: String, args: Any?, reply: ResultCallback) {
        handlers[channel]?.onMethodCall(MethodCall(method, args), reply) ?: reply.notImplemented()
    }
}
