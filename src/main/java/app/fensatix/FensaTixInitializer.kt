/*
 * Acts as a type-tagged object: the integer given at construction decides what each interface
 * method does. As a module initializer, onStateChanged either installs a global uncaught-exception
 * handler and uploads stored state reports (type 13), uploads stored error reports (type 14), or
 * starts a repeating sampler (any other type). As a response parser it routes a JSON element to
 * one VK service parsing function chosen by the same integer. As a component factory it builds
 * Firebase installations from a container.
 */
package app.fensatix

import factories.ComponentFactory

import components.ComponentContainer

import filters.ReportFileFilter

import filters.ReportComparator

import graph.GraphRequest
import graph.BatchRequestTask
import graph.RequestBatch
import graph.FeatureChecker
import graph.ResultCallback

import shield.CrashShieldState

import instrument.CrashFileStore

import android.util.Log

import platform.PlatformUtils
import platform.RequestQueue
import platform.ModuleInitializer
import platform.FeatureFlag
import platform.FeatureManager

import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.gson.JsonElement
import com.vk.sdk.api.ApiResponseParser
import com.vk.sdk.api.apps.AppsService
import com.vk.sdk.api.auth.AuthService
import com.vk.sdk.api.board.BoardService

import sampling.PeriodicTaskRunner
import sampling.ScheduledSampler

import crashhandler.CrashHandlerInstaller

import reporter.CrashReporter

import errors.ErrorReport

import requests.GraphRequestFactory

import app.helpers.AppHelper
import parsing.CrashReportParser
import sdk.AppIdProvider

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The same type value drives both onStateChanged and parseResponse, so one instance fixes both
 * behaviours; for example 13 selects the crash-handler path, while parseResponse with 13 falls
 * through to BoardService.f.
 */
class FensaTixInitializer(@JvmField val type: Int) : ApiResponseParser<Any>,
    ModuleInitializer, ComponentFactory {

    override fun onStateChanged(enabled: Boolean) {
        when (type) {
            13 -> enableFensaTix(enabled)
            14 -> {
                // Nothing is read or sent unless the feature check passes and the platform is not
                // restricted.
                if (enabled && FeatureChecker.isEnabled() && !PlatformUtils.isRestricted()) {
                    val reportDir = CrashFileStore.getReportDir()
                    // A missing report directory gives an empty array, so the rest of the path
                    // still runs and sendReports receives an empty array.
                    val reportFiles: Array<File> =
                        if (reportDir == null) arrayOf() else reportDir.listFiles(ReportFileFilter(8))

                    // An unreadable file or a missing error_message leaves a null field, and the
                    // filter then drops that report; a missing timestamp becomes 0 and the report
                    // is kept.
                    val errorReports = reportFiles.map { file ->
                        ErrorReport().apply {
                            filename = file.name
                            val info = CrashFileStore.readReport(file.name)
                            errorMessage = info?.optString("error_message", null)
                            timestamp = info?.optLong("timestamp", 0)
                        }
                    }.filter { it.errorMessage != null && it.timestamp != null }.toMutableList()

                    // Sorting comes before the cap, so the 1000 entries kept are the first ones in
                    // ReportComparator's order.
                    errorReports.sortWith(ReportComparator(8))

                    val errorReportsJSONArray = JSONArray()
                    errorReports.take(1000).forEach { error ->
                        errorReportsJSONArray.put(error)
                    }
                    // The callback receives the full sorted list, while the array sent carries at
                    // most 1000 entries.
                    CrashFileStore.sendReports("error_reports", errorReportsJSONArray, ResultCallback(3, errorReports))
                }
            }
            else -> {
                if (enabled) {
                    // Locking on the PeriodicTaskRunner class serialises concurrent enables, so
                    // the started flag and the scheduling are checked together.
                    synchronized(PeriodicTaskRunner::class.java) {
                        // A class that CrashReporter marks as crashing is skipped, and any
                        // throwable is handed to handleThrowable for that class instead of
                        // propagating.
                        if (!CrashReporter.isCrashing(PeriodicTaskRunner::class.java)) {
                            try {
                                // Starts the periodic sampling only once
                                if (!PeriodicTaskRunner.started.getAndSet(true)) {
                                    if (FeatureChecker.isEnabled()) {
                                        PeriodicTaskRunner.sendReports()
                                    }
                                    if (!CrashReporter.isCrashing(ScheduledSampler::class.java)) {
                                        try {
                                            // The sampler task runs at once, then 500 ms after
                                            // each run ends, because scheduleWithFixedDelay
                                            // measures the delay from the end of one run.
                                            ScheduledSampler.executor.scheduleWithFixedDelay(
                                                ScheduledSampler.task,
                                                0L,
                                                500,
                                                TimeUnit.MILLISECONDS
                                            )
                                        } catch (e: Throwable) {
                                            CrashReporter.handleThrowable(ScheduledSampler::class.java, e)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                CrashReporter.handleThrowable(PeriodicTaskRunner::class.java, e)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun create(componentContainer: ComponentContainer): Any {
        // The container is passed straight to the registrar, which builds the instance.
        return FirebaseInstallationsRegistrar.createInstallations(componentContainer)
    }

    /**
     * A false argument has no effect; only enabling does any work.
     */
    private fun enableFensaTix(shouldEnable: Boolean) {
        if (shouldEnable) {
            // Installs the default uncaught exception handler once
            synchronized(CrashHandlerInstaller.lock) {
                if (FeatureChecker.isEnabled()) {
                    AppHelper.uploadCrashReports()
                }
                // A second enable only logs a warning, so the installed handler is not wrapped
                // again.
                if (CrashHandlerInstaller.instance != null) {
                    Log.w("f2.a", "Already enabled!")
                } else {
                    // The previous default handler is read before replacement and passed to
                    // CrashHandlerInstaller.
                    val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                    val crashHandler = CrashHandlerInstaller(defaultUncaughtExceptionHandler)
                    CrashHandlerInstaller.instance = crashHandler
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler)
                }
            }

            // Pending state reports are uploaded and the reporter switched on only when the
            // FensaTix flag is on.
            if (FeatureManager.isEnabled(FeatureFlag.FensaTix)) {
                CrashShieldState.enabled = true
                if (FeatureChecker.isEnabled() && !PlatformUtils.isRestricted()) {
                    val stateReports = CrashFileStore.getReportDir()
                    // Only files accepted by ReportFileFilter(7) are read; a missing directory
                    // yields no files.
                    val stateFiles = stateReports?.listFiles(ReportFileFilter(7)) ?: arrayOf()

                    val stateRequestsQueue = ArrayList<GraphRequest>()
                    stateFiles.forEach {
                        val stateReport = CrashReportParser.parse(it)
                        // A report that fails validation produces no request.
                        if (!stateReport.isValid())
                            return@forEach

                        try {
                            val stateBody = JSONObject()
                            stateBody.put("crash_shield", stateReport.toString())

                            // Each valid report becomes one POST to the app id followed by
                            // /instruments, with the report string under crash_shield; a
                            // JSONException drops only that report.
                            val stateRequest = GraphRequestFactory.createPostRequest(
                                null,
                                String.format("%s/instruments", AppIdProvider.getAppId()),
                                stateBody,
                                ResultCallback(2, stateReport)
                            )
                            stateRequestsQueue.add(stateRequest)
                        } catch (ignore: JSONException) {}
                    }
                    // An empty queue is neither validated nor sent.
                    if (stateRequestsQueue.isNotEmpty()) {
                        val stateRequests = RequestBatch(stateRequestsQueue)
                        RequestQueue.validate(stateRequests)

                        // The batch runs asynchronously on the executor from AppIdProvider.
                        BatchRequestTask(stateRequests).executeOnExecutor(AppIdProvider.getExecutor())
                    }
                }

                // The reporter is switched on only inside the flag branch, after any state uploads
                // are queued.
                CrashReporter.enabled = true
            }
            FeatureManager.isEnabled(FeatureFlag.ThreadCheck)
        }
    }

    override fun parseResponse(json: JsonElement): Any {
        // Each listed type maps to one parser function; types 13 to 16, negative values and
        // anything above 28 all go to BoardService.f.
        return when (type) {
            0 -> AppsService.d(json)
            1 -> AppsService.l(json)
            2 -> AppsService.h(json)
            3 -> AppsService.a(json)
            4 -> AppsService.f(json)
            5 -> AppsService.m(json)
            6 -> AppsService.b(json)
            7 -> AppsService.i(json)
            8 -> AppsService.k(json)
            9 -> AppsService.c(json)
            10 -> AppsService.g(json)
            11 -> AppsService.j(json)
            12 -> AppsService.e(json)
            17 -> AuthService.a(json)
            18 -> BoardService.m(json)
            19 -> BoardService.e(json)
            20 -> BoardService.a(json)
            21 -> BoardService.o(json)
            22 -> BoardService.g(json)
            23 -> BoardService.b(json)
            24 -> BoardService.j(json)
            25 -> BoardService.n(json)
            26 -> BoardService.k(json)
            27 -> BoardService.c(json)
            28 -> BoardService.l(json)
            else -> BoardService.f(json)
        }
    }
}
