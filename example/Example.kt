/*
 * Drives the app end to end under Robolectric, acting as each host in turn. A local graph server
 * is started and the main activity launched, then the data-backup plug-in's methods are called
 * over the messenger. After that a crash report is saved and uploaded, event parameters are
 * filtered against settings the server hands out, and one event is sent to a stubbed companion
 * service. Background work runs inline, so every post has finished before the server's logged
 * requests are printed at the end.
 */
import app.MainActivity
import app.helpers.AppHelper
import app.params.ParameterFilter
import companion.ReceiverServiceStub
import crash.CrashReport
import graphserver.GraphServer
import results.ResultCallback
import sdk.AppIdProvider
import service.binding.ReceiverServiceClient
import service.binding.ServiceEvent

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Executor

/** The README's example: plays the hosts' part (Android, Flutter, the graph server, the companion app). */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val server = GraphServer()
        // Points every GraphRequest at the local server; while this is null, send returns null and
        // nothing is posted.
        AppIdProvider.graphBaseUrl = server.baseUrl
        // Runs each submitted task on the calling thread, so uploads and their callbacks complete
        // before the next statement runs.
        AppIdProvider.executor = Executor { it.run() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application
        // getAppId throws until MainActivity.onCreate has stored the id, so this answer can only
        // be keyed after the activity is set up.
        server.answers[AppIdProvider.getAppId()] = """{"allowed_param_names":["amount"]}"""

        // Sends one method call on the plug-in's channel with the pairs as its argument map,
        // prints the callback and returns it.
        fun send(method: String, vararg args: Pair<String, Any?>) = ResultCallback().also {
            activity.messenger.send("ru.innim.data_backup", method, mapOf(*args), it)
            println("$method -> $it")
        }
        val source = File(activity.filesDir, "budget.json").apply { writeText("""{"balance":100}""") }
        send("getFileNameFromContentUri", "contentUri" to "content://docs/document/primary:budget.json")
        val copy = File(activity.filesDir, "restore/budget.json")
        send("copyContentUriToFile", "contentUri" to Uri.fromFile(source).toString(), "destinationPath" to copy.path)
        println("copied: ${copy.readText()}")
        // The media store's new Downloads entry is written to this stream.
        val saved = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), saved)
        send("androidCopyFile", "sourcePath" to source.path, "destPath" to File(activity.filesDir, "out.json").path)
        println("saved: $saved")
        val picked = send("openFilePicker", "mimeTypes" to listOf("application/json"))
        // Answers the activity the plug-in started for a result with RESULT_OK and a content URI,
        // standing in for the user's pick.
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent,
            Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://docs/document/7")),
        )
        println("picked -> $picked")

        // Saves a kind 5 report, so its file name starts crash_log_, under the cache directory
        // that became reachable once MainActivity set the context.
        CrashReport(5, IllegalStateException("example crash")).save()
        AppHelper.uploadCrashReports()

        ParameterFilter.enabled = true
        ParameterFilter.loadAllowedParams()
        val params = Bundle().apply { putString("amount", "12"); putString("note", "lunch") }
        // filterBundle's return value is ignored, so the printed key set shows what it left in
        // params itself.
        ParameterFilter.filterBundle(params)
        println("filtered params: ${params.keySet().sorted()}")

        val service = ComponentName("com.facebook.katana", "ReceiverService")
        // The service gets an intent filter for the action ReceiverService, so that a bind to an
        // intent with that action and package resolves to it.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("ReceiverService"))
        val receiver = ReceiverServiceStub()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("ReceiverService").setPackage(service.packageName), service, receiver)
        // With direct onServiceConnected calls, the binding completes inside bindService, before
        // sendEventsToService goes on.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val events = listOf(JSONObject().put("_eventName", "expense_added"))
        // Sends one custom event under this app's id and prints the client's result.
        println("events -> " + ReceiverServiceClient.sendEventsToService(ServiceEvent.CUSTOM_EVENTS, AppIdProvider.getAppId(), events))
        // single() throws unless the stub received exactly one bundle; its events entry is the
        // JSON array string that EventBundleBuilder built.
        println("service received: ${receiver.received.single().getString("events")}")

        // Each body is cut to its first 100 characters.
        server.requests.forEach { println("server got ${it.method} /${it.path} ${it.body.take(100)}") }
        server.stop()
    }
}
