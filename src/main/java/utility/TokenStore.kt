/*
 * Holds a shared map of strings to be replaced before logging.
 */
package utility

/** Strings the logs must not show, each with its replacement. */
object TokenStore {
    val stringsToReplace = HashMap<String, String>()
}
