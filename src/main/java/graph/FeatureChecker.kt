/*
 * The setting is volatile, so a change made on one thread is seen by readers on others.
 */
package graph

/** Whether reports are uploaded automatically; a setting, on by default. */
object FeatureChecker {
    @JvmField
    @Volatile
    var autoUpload: Boolean = true

    @JvmStatic
    fun isEnabled(): Boolean = autoUpload
}
