/*
 * Implementers are told the module's new state as a boolean.
 */
package platform

/** A module switched on or off. */
interface ModuleInitializer {
    fun onStateChanged(enabled: Boolean)
}
