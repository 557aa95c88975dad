/*
 * PeriodicTaskRunner skips its uploads while this is true.
 */
package platform

/** Whether data processing is restricted; a setting, off by default. */
object PlatformUtils {
    @JvmField
    @Volatile
    var restricted: Boolean = false

    @JvmStatic
    fun isRestricted(): Boolean = restricted
}
