// Stand-in for the Flutter engine's method channel: a named handler on the messenger.
package messaging

import messenger.BinaryMessenger

/**
 * The codec and taskQueue are ignored here, where Flutter's channel encodes each call with its
 * codec.
 */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    codec: StandardMethodCodec = StandardMethodCodec.INSTANCE,
    taskQueue: Any? = null
) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)
}
