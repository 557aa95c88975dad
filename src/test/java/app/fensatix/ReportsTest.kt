/*
 * Exercises crash, crash-shield, error and not-responding reporting end to end. Reports are saved
 * as files in CrashFileStore's directory, then FensaTixInitializer or AppHelper uploads them to a
 * GraphServer that records every request and deletes what was sent. setUp points AppIdProvider at
 * that server with an executor that runs work inline, so uploads finish before each assertion. It
 * also empties the directory and clears the installed handler so tests do not affect one another.
 * Saved files are read back by kind through ReportFileFilter, and sent reports by unpacking JSON
 * held as a string under a request body key.
 */
package app.fensatix

import app.helpers.AppHelper
import crash.CrashReport
import crashhandler.CrashHandlerInstaller
import filters.ReportFileFilter
import graphserver.GraphServer
import instrument.CrashFileStore
import parsing.CrashReportParser
import platform.PlatformUtils
import reporter.CrashReporter
import sampling.ScheduledSampler
import sdk.AppIdProvider

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.os.Process

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val server = GraphServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        AppIdProvider.context = RuntimeEnvironment.getApplication()
        AppIdProvider.applicationId = "42"
        AppIdProvider.graphBaseUrl = server.baseUrl
        // Running each task on the calling thread keeps uploads synchronous, and without it the
        // assertions could run before any request is made.
        AppIdProvider.executor = Executor { it.run() }
        PlatformUtils.restricted = false
        // Cleared so a handler installed by an earlier test does not count as already installed.
        CrashHandlerInstaller.instance = null
        dir = CrashFileStore.getReportDir()!!
        dir.listFiles()!!.forEach { it.delete() }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sorted names of saved files of one kind, so list comparisons do not depend on directory
     * order.
     */
    private fun saved(kind: Int) = dir.list(ReportFileFilter(kind))!!.sorted()

    /**
     * Each matching body holds, under key, a JSON array whose items are themselves JSON strings,
     * so each item is parsed a second time.
     */
    private fun sent(key: String): List<JSONObject> = server.requests.filter { key in it.body }.flatMap {
        val array = JSONArray(JSONObject(it.body).getString(key))
        (0 until array.length()).map { i -> JSONObject(array.getString(i)) }
    }

    @Test
    fun enablingUploadsReportsAndInstallsTheHandlerOnce() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        CrashReport(5, RuntimeException("crash")).save()
        CrashReport(7, IllegalStateException("shield")).save()
        FensaTixInitializer(13).onStateChanged(true)
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        // A second enable must keep the first installed handler rather than wrapping it again.
        FensaTixInitializer(13).onStateChanged(true)

        assertSame(CrashHandlerInstaller.instance, installed)
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(server.requests.all { it.method == "POST" && it.path == "42/instruments" })
        assertEquals("crash", sent("crash_reports").single().getString("message"))
        // The shield report comes as the second request and holds a single JSON object string
        // under crash_shield, not an array.
        assertEquals("shield", JSONObject(JSONObject(server.requests[1].body).getString("crash_shield")).getString("message"))
        // Both kinds of file are deleted once their upload succeeds.
        assertEquals(listOf<String>(), saved(5) + saved(7))
        assertTrue(CrashReporter.enabled)
        // The default handler is shared by the whole JVM, so it is restored to keep it out of
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }

    @Test
    fun crashIsSavedThenHandedToThePreviousHandler() {
        var handed: Throwable? = null
        // Records what the installed handler passes on, proving it hands the crash to the handler
        // that was set before enabling.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed = e }
        FensaTixInitializer(13).onStateChanged(true)
        val crash = RuntimeException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handed)
        // The crash must already be on disk as one kind 5 file when it is handed on.
        assertEquals("boom", CrashReportParser.parse(File(dir, saved(5).single())).message)
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun caughtThrowableBecomesCrashShieldReport() {
        // Enabled directly, without the initializer, so only handleThrowable is exercised.
        CrashReporter.enabled = true
        CrashReporter.handleThrowable(this, RuntimeException("caught"))

        // The caller is then marked as crashing, and the caught throwable is saved as a kind 7
        // file.
        assertTrue(CrashReporter.isCrashing(this))
        assertEquals("caught", CrashReportParser.parse(File(dir, saved(7).single())).message)
    }

    @Test
    fun errorReportsDropInvalidOnesAndGoNewestFirst() {
        // Four error logs: two valid ones, one without error_message and one that is not JSON.
        // Only the valid ones are sent, newest timestamp first, and the two invalid files stay on
        // disk.
        File(dir, "error_log_1.json").writeText("""{"error_message":"old","timestamp":1}""")
        File(dir, "error_log_2.json").writeText("""{"error_message":"new","timestamp":2}""")
        File(dir, "error_log_3.json").writeText("""{"timestamp":3}""")
        File(dir, "error_log_4.json").writeText("unreadable")
        FensaTixInitializer(14).onStateChanged(true)

        assertEquals(listOf("new", "old"), sent("error_reports").map { it.getString("error_message") })
        assertEquals(listOf("error_log_3.json", "error_log_4.json"), saved(8))
    }

    /**
     * Makes the activity manager report this process as not responding, so the sampler finds an
     * episode.
     */
    @Implements(ActivityManager::class)
    class NotResponding {
        @Implementation
        fun getProcessesInErrorState() = listOf(ProcessErrorStateInfo().apply {
            pid = Process.myPid()
            condition = ProcessErrorStateInfo.NOT_RESPONDING
        })
    }

    @Test
    @Config(shadows = [NotResponding::class])
    fun samplingUploadsSavedReportsThenSavesOneReportAnEpisode() {
        CrashReport(9, Exception("earlier")).save()
        // Enabling twice must still upload the earlier saved report only once.
        FensaTixInitializer(0).onStateChanged(true)
        FensaTixInitializer(0).onStateChanged(true)

        assertEquals("earlier", sent("anr_reports").single().getString("message"))
        // Gives the scheduled sampler time to run, then stops it before counting. The earlier file
        // is gone after upload, and one episode must add exactly one file.
        Thread.sleep(1500)
        ScheduledSampler.executor.shutdownNow()
        assertEquals(1, saved(9).size)
    }

    @Test
    fun crashUploadSendsFiveNewestAndDeletesTheValidFiles() {
        (1..6).forEach { CrashReport("crash_log_$it.json", it.toLong(), "E", "m$it", "stack").save() }
        // This file lacks the required fields, so it is neither sent nor deleted.
        File(dir, "crash_log_bad.json").writeText("{}")
        AppHelper.uploadCrashReports()

        // Of six valid reports only the five newest by timestamp are sent, newest first, so m1 is
        // left out.
        assertEquals(listOf("m6", "m5", "m4", "m3", "m2"), sent("crash_reports").map { it.getString("message") })
        // Even the unsent m1 file is deleted, leaving only the invalid one.
        assertEquals(listOf("crash_log_bad.json"), saved(5))
    }

    @Test
    fun restrictedOrFailedUploadsKeepTheFiles() {
        CrashReport(5, RuntimeException()).save()
        // While restricted, neither the crash upload nor the error upload sends any request.
        PlatformUtils.restricted = true
        AppHelper.uploadCrashReports()
        FensaTixInitializer(14).onStateChanged(true)
        assertTrue(server.requests.isEmpty())

        PlatformUtils.restricted = false
        // With the server stopped the request fails, and the report file must remain for a later
        // attempt.
        server.stop()
        AppHelper.uploadCrashReports()
        assertEquals(1, saved(5).size)
    }
}
