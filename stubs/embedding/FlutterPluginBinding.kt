// Stand-in for the Flutter engine's plug-in binding: the application context and the messenger.
package embedding

import android.content.Context
import messenger.BinaryMessenger

/**
 * Flutter's plug-in binding also carries the engine, the texture and platform-view registries, and
 * assets.
 */
class FlutterPluginBinding(@JvmField val applicationContext: Context, @JvmField val binaryMessenger: BinaryMessenger)
