/*
 * Reads the enabled flag from the package manager; for a package that is not installed
 * getApplicationInfo throws, which gives false.
 */
package utility

import android.content.Context
import android.content.pm.PackageManager

object PackageVerifier {
    /** Whether the package is installed and enabled. */
    fun isValidPackage(context: Context, packageName: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
