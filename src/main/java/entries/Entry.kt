/*
 * Wraps a non-null value and returns it unchanged from value().
 */
package entries

class Entry(private val value: Any) {

    fun value() = value
}
