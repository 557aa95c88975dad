// Stand-in for the Flutter engine's activity plug-in binding: a(listener) adds a result listener.
package c8

interface b_2 {
    fun a(listener: ResultListener)
}
