/*
 * Drives the data backup plugin through its method channel on a live MainActivity and reads each
 * reply back from a ResultCallback. Every call goes through send, which builds the argument map
 * and returns the callback. Its done flag, value, error code or implemented flag can then be
 * checked. The file picker replies only once Robolectric delivers an activity result, so that test
 * sends, inspects the started intent, then feeds a result back.
 */
package app.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.MainActivity
import embedding.FlutterPluginBinding
import java.io.ByteArrayOutputStream
import java.io.File
import messenger.BinaryMessenger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import results.ResultCallback

@RunWith(RobolectricTestRunner::class)
class DataBackupPluginTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own activity and files
     * directory.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dir = activity.filesDir

    private fun send(method: String, vararg args: Pair<String, Any?>) =
        ResultCallback().also { activity.messenger.send("ru.innim.data_backup", method, mapOf(*args), it) }

    @Test
    fun openFilePickerAnswersPickedUriOrNull() {
        val picked = send("openFilePicker", "mimeTypes" to listOf("application/json"))
        // The picker must be started for a result, and taking it here removes it from the shadow's
        // queue, so the later cancelled call finds its own intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        // No reply may arrive before the activity result does.
        assertFalse(picked.done)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/1")))
        assertEquals("success: content://docs/1", picked.toString())

        // This picker call has no mimeTypes argument, and a cancelled result with no data intent
        // must give a null success, not an error.
        val cancelled = send("openFilePicker")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("success: null", cancelled.toString())
    }

    @Test
    fun getFileNameFromContentUri() {
        // A document URI ending in raw:backup.json is expected to yield the name backup.json.
        assertEquals("backup.json", send("getFileNameFromContentUri", "contentUri" to "content://docs/document/raw:backup.json").value)
    }

    @Test
    fun copyContentUriToFile() {
        val source = File(dir, "in.bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val dest = File(dir, "out/copy.bin")
        // The out folder does not exist yet, so the copy has to create the parent directories for
        // readBytes to succeed.
        send("copyContentUriToFile", "contentUri" to Uri.fromFile(source).toString(), "destinationPath" to dest.path)
        assertArrayEquals(byteArrayOf(1, 2, 3), dest.readBytes())
        // A file URI to a file that is not there must be reported as COPY_ERROR.
        val missing = send("copyContentUriToFile", "contentUri" to "file:///missing", "destinationPath" to dest.path)
        assertEquals("COPY_ERROR", missing.errorCode)
    }

    @Test
    fun androidCopyFile() {
        val source = File(dir, "a.txt").apply { writeText("abc") }
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val resolver = shadowOf(activity.application.contentResolver)
        val written = ByteArrayOutputStream()
        // Registers the stream for the first MediaStore Downloads row so the bytes written through
        // the resolver can be read back.
        resolver.registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), written)
        send("androidCopyFile", "sourcePath" to source.path, "destPath" to "$downloads/sub/a.txt")
        // The relative path is taken from the part of the destination below the public Downloads
        // folder: Downloads/sub/a.txt gives Download/sub.
        assertEquals("Download/sub", resolver.insertStatements.last().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("abc", written.toString())

        // With another manufacturer set, a plain path in app storage is written straight to disk,
        // and a missing source gives FILE_COPY_ERROR.
        ShadowBuild.setManufacturer("Samsung")
        val dest = File(dir, "dl/a.txt")
        send("androidCopyFile", "sourcePath" to source.path, "destPath" to dest.path)
        assertEquals("abc", dest.readText())
        assertEquals("FILE_COPY_ERROR", send("androidCopyFile", "sourcePath" to "$dir/missing", "destPath" to dest.path).errorCode)
    }

    @Test
    fun errorPaths() {
        // Each call lacks a required argument (contentUri, destPath, contentUri), and each must
        // give INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", send("getFileNameFromContentUri").errorCode)
        assertEquals("INVALID_ARGUMENT", send("androidCopyFile", "sourcePath" to "/a").errorCode)
        assertEquals("INVALID_ARGUMENT", send("copyContentUriToFile", "destinationPath" to "/a").errorCode)
        // An unknown method is answered as not implemented.
        assertFalse(send("backup").implemented)
        // This plugin is attached only to the engine on a new messenger, never to an activity, so
        // its picker call must answer NO_ACTIVITY.
        val headless = BinaryMessenger()
        DataBackupPlugin().onAttachedToEngine(FlutterPluginBinding(activity, headless))
        val noActivity = ResultCallback().also { headless.send("ru.innim.data_backup", "openFilePicker", null, it) }
        assertEquals("NO_ACTIVITY", noActivity.errorCode)
    }
}
