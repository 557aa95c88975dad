// Stand-in for the Flutter engine's activity-aware plug-in interface.
package c8

interface a_2 {
    fun onAttachedToActivity(binding: b_2)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: b_2)
    fun onDetachedFromActivity()
}
