/*
 * Holds the absolute paths of files with an active ValueStore; the set is guarded by lock.
 */
package store

object FileRegistry {
    val lock = Any()
    val activeFiles = HashSet<String>()
}
