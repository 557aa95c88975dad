/*
 * Every call of the initializer builds a new mutable set, so a caller may change its copy without
 * touching later defaults.
 */
package app.params

object ParameterDefaults {
    /** The allow-list used when the app's settings give none. */
    val allowedParamsInitializer: () -> HashSet<String> = {
        hashSetOf("_eventName", "_logTime", "_valueToSum", "currency", "content_type", "content_id")
    }
}
