/*
 * A functional interface that supplies a File when it is invoked.
 */
package files

import java.io.File

fun interface FileProvider {
    operator fun invoke(): File
}
