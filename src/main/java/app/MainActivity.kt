/*
 * Sets up the Flutter host activity. After the base setup it stores the application context and
 * the manifest's app id in AppIdProvider, then registers the backup plug-in and an AppHelper on
 * the messenger.
 */
package app

import android.content.pm.PackageManager
import android.os.Bundle

import app.backup.DataBackupPlugin
import app.helpers.AppHelper
import embedding.FlutterActivity
import sdk.AppIdProvider

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        AppIdProvider.context = applicationContext
        // aapt may store the numeric id as an int.
        AppIdProvider.applicationId = info.metaData?.get("org.example.budget.ApplicationId")?.toString()
        registerPlugin(DataBackupPlugin())
        AppHelper(messenger)
    }
}
