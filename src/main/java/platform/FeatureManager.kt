/*
 * isEnabled tests membership in disabled, so removing a flag from the set switches it back on.
 */
package platform

/** Each flag is on unless switched off. */
object FeatureManager {
    @JvmField
    val disabled: MutableSet<FeatureFlag> = HashSet()

    @JvmStatic
    fun isEnabled(flag: FeatureFlag): Boolean = flag !in disabled
}
