/*
 * Holds three error maps with their messages; defaultInstance is a shared, mutable slot that
 * starts out null.
 */
package utility

/** Error codes (to subcodes, null for all) in three kinds, each with its message. */
class ErrorClassification(
    val otherErrors: Map<Int, Set<Int?>?>?,
    val transientErrors: Map<Int, Set<Int?>?>?,
    val loginRecoverableErrors: Map<Int, Set<Int?>?>?,
    val otherErrorsMessage: String?,
    val transientErrorsMessage: String?,
    val loginRecoverableErrorsMessage: String?,
) {
    companion object {
        var defaultInstance: ErrorClassification? = null
    }
}
