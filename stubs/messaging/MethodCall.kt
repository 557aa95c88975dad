// Stand-in for the Flutter engine's method call: a name and a map of arguments.
package messaging

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * Arguments that are not a map give null here, where Flutter's MethodCall throws
     * ClassCastException.
     */
    fun argument(key: String): Any? = (arguments as? Map<*, *>)?.get(key)
}
