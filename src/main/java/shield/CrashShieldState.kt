/*
 * A volatile switch, off by default, that any thread may read.
 */
package shield

object CrashShieldState {
    @JvmField
    @Volatile
    var enabled: Boolean = false
}
