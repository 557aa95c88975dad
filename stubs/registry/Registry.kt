// Stand-in for the Flutter engine's process-wide registry (a single instance).
package registry

object Registry {
    @JvmStatic
    fun getInstance() = this
}
