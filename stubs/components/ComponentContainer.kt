// Stand-in for Firebase's component container: hands out the components registered for a type.
package components

fun interface ComponentContainer {
    /**
     * Here get is untyped; Firebase's get is generic over the requested class.
     */
    fun get(type: Class<*>): Any?
}
