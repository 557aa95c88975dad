// Stand-in for the Flutter engine's plug-in binding: a = application context, c = messenger.
package b8

import android.content.Context
import messenger.BinaryMessenger

class a_2(@JvmField val a: Context, @JvmField val c: BinaryMessenger)
