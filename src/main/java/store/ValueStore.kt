/*
 * Registers its file's absolute path when built; a second store on the same path throws
 * IllegalStateException.
 */
package store

import java.io.File

/** A store kept in [file]; only one may be active per file. */
class ValueStore(val file: File) {

    init {
        synchronized(FileRegistry.lock) {
            check(FileRegistry.activeFiles.add(file.absolutePath)) { "A store is already active on $file" }
        }
    }
}
