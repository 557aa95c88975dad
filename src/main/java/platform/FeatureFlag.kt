/*
 * The flags that FeatureManager reports as on or off.
 */
package platform

enum class FeatureFlag {
    FensaTix,
    ThreadCheck,
}
