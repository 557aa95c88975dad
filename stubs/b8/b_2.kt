// Stand-in for the Flutter engine's plug-in interface.
package b8

interface b_2 {
    fun onAttachedToEngine(flutterPluginBinding: a_2)
    fun onDetachedFromEngine(binding: a_2)
}
