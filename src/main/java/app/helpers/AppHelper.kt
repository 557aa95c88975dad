/*
 * Bundles static helpers and overridable defaults behind one class whose integer type picks the
 * branch taken in construct and onMethodCall. The companion parses error-code JSON into
 * code-to-subcode maps, builds a fixed ErrorClassification, gathers and sends stored crash
 * reports, and builds launch PendingIntents. Instance methods cache that classification, record
 * token replacements, map transaction kinds to launch actions, and supply default device answers
 * that subclasses can override. The secondary constructors fix type to 2 or 25, and the second one
 * also wires an ActionHandler to a method channel on the given messenger.
 */
package app.helpers

import sdk.LoggingBehavior
import sdk.AppIdProvider
import filters.ReportComparator
import filters.ReportFileFilter
import instrument.CrashFileStore
import parsing.CrashReportParser
import crash.CrashReport
import utility.ErrorClassification
import platform.PlatformUtils
import utility.TokenStore
import tasks.Logger
import tasks.LoggerConfig
import tasks.TaskResult
import tasks.TaskRunner
import tasks.TaskThread
import lifecycle.LifecycleObserver
import lifecycle.ResumeObserver
import lifecycle.StartObserver
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodResult
import messaging.StandardMethodCodec
import handlers.ChannelHandler
import actions.ActionHandler
import callbacks.ReportCallback
import registry.Registry
import runtime.SdkRuntime
import messenger.BinaryMessenger

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Process
import android.telephony.TelephonyManager
import android.webkit.CookieManager

import com.google.gson.internal.ObjectConstructor

import java.io.File
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * type is set once at construction and is only read afterwards, so an instance never changes which
 * container construct returns.
 */
open class AppHelper(val type: Int) :
    TaskRunner,
    LifecycleObserver,
    ResumeObserver,
    StartObserver,
    ObjectConstructor<Any>,
    MethodCallHandler,
    ChannelHandler {

    companion object {
        @JvmField
        var sInstance: AppHelper? = null

        /**
         * Returns null when "items" is absent or empty. Otherwise it maps each non-zero code to
         * its non-zero subcodes, or to null when the item has no usable subcodes array. For
         * example, items [{"code":190,"subcodes":[459,0]},{"code":5}] gives {190:[459], 5:null}.
         */
        @JvmStatic
        fun parseErrorCodes(jsonObject: JSONObject): HashMap<Int, HashSet<Int?>?>? {
            val errors = jsonObject.optJSONArray("items")

            if (errors == null || errors.length() == 0) {
                return null
            }

            val result = HashMap<Int, HashSet<Int?>?>()
            val errorCount = errors.length()

            for (i in 0 until errorCount) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // parse.
                val error = errors.optJSONObject(i) ?: continue
                val code = error.optInt("code")

                // optInt yields 0 for a missing or non-numeric code, so such items are dropped
                // along with a literal 0.
                if (code == 0) {
                    continue
                }

                var subcodes: HashSet<Int?>? = null
                val subCodes = error.optJSONArray("subcodes")

                // An empty subcodes array leaves the value null, like a missing one. An array
                // holding only zeros gives an empty, non-null set.
                if (subCodes != null && subCodes.length() > 0) {
                    subcodes = HashSet()
                    val subCodeCount = subCodes.length()

                    for (j in 0 until subCodeCount) {
                        val subcode = subCodes.optInt(j)
                        if (subcode != 0) {
                            subcodes.add(subcode)
                        }
                    }
                }

                // A later item with the same code overwrites the earlier entry instead of merging
                // its subcodes.
                result[code] = subcodes
            }

            // Can be an empty map when every item was skipped, which differs from the null
            // returned when there are no items.
            return result
        }

        @JvmStatic
        fun createErrorClassification(): ErrorClassification {
            // Each code in the second and third maps points to null, the same shape
            // parseErrorCodes produces for an item without subcodes. The remaining slots stay
            // null.
            return ErrorClassification(
                null,
                hashMapOf(
                    Pair(2, null),
                    Pair(4, null),
                    Pair(9, null),
                    Pair(17, null),
                    Pair(341, null),
                ),
                hashMapOf(
                    Pair(102, null),
                    Pair(190, null),
                    Pair(412, null),
                ),
                null,
                null,
                null,
            )
        }

        @JvmStatic
        fun logMessage(
            behavior: LoggingBehavior?,
            tag: String,
            string: String,
        ) {
            logMessageImpl(behavior, tag, string)
        }

        @JvmStatic
        fun logMessageWithArgs(
            behavior: LoggingBehavior?,
            tag: String,
            formatString: String?,
            vararg args: Any?,
        ) {
            // only the logging lock is taken
            synchronized(AppIdProvider.lock) {}
        }

        @JvmStatic
        fun logMessageImpl(
            behavior: LoggingBehavior?,
            tag: String,
            string: String,
        ) {
            synchronized(AppIdProvider.lock) {}
        }

        @JvmStatic
        fun uploadCrashReports() {
            // Nothing is read or sent while PlatformUtils reports a restricted state.
            if (PlatformUtils.isRestricted()) {
                return
            }

            val directory: File? = CrashFileStore.getReportDir()
            // A missing directory or a null listing becomes an empty array, so an empty JSON array
            // is still sent.
            val files = directory?.listFiles(ReportFileFilter(5)) ?: arrayOf<File>()

            val validReports = files.mapTo(ArrayList<CrashReport>(files.size)) { CrashReportParser.parse(it) }
            // Parsing keeps every file, and invalid reports are dropped only here, before sorting.
            val finallyValidReports = validReports.filterTo(ArrayList<CrashReport>()) { it.isValid() }

            val sortedReports = finallyValidReports.sortedWith(ReportComparator(7))
            val reportsToSend = JSONArray()
            // Sends at most five reports. For example, with eight valid reports, sortedReports
            // holds eight and indices 0 to 4 go into reportsToSend, while the callback still
            // receives all eight.
            for (i in 0 until Math.min(sortedReports.size, 5)) {
                reportsToSend.put(sortedReports[i])
            }
            CrashFileStore.sendReports("crash_reports", reportsToSend, ReportCallback(sortedReports, 1))
        }

        @JvmStatic
        fun getCookieManagerSafe(): CookieManager? {
            val cookieManager = SdkRuntime.instance.cookieSettings
            val sdkUid = Process.myUid()
            // When the process uid is 0 or 1000, null is returned without touching CookieManager.
            val isSdk = sdkUid == 0 || sdkUid == 1000
            if (isSdk) {
                return null
            }

            // Any throwable from CookieManager.getInstance is logged and reported, and the method
            // falls through to return null.
            try {
                val internalCookieManager = CookieManager.getInstance()

                if (internalCookieManager != null) {
                    return internalCookieManager
                }
            } catch (e: Throwable) {
                Logger.logError("Failed to obtain CookieManager.", e)
                SdkRuntime.instance.errorReporter.reportError("ApiLevelUtil.getCookieManager", e)
            }

            return null
        }

        @JvmStatic
        fun createLaunchPendingIntent(
            context: Context,
            action: String,
            requestCode: Int,
        ): PendingIntent {
            // Throws IllegalStateException when the package has no launch intent.
            val packageName = context.packageName
            val launchIntent =
                context.packageManager.getLaunchIntentForPackage(packageName)
                    ?: throw IllegalStateException("Failed to get launchIntent for $packageName")

            // Android compares the action when matching PendingIntents, so different actions with
            // the same requestCode give separate PendingIntents. FLAG_IMMUTABLE stops senders from
            // changing the intent.
            launchIntent.action = action

            return PendingIntent.getActivity(
                context,
                requestCode,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }

    @Synchronized
    open fun getErrorClassificationCached(): ErrorClassification {
        // Lazily creates the shared defaultInstance on the first call, and later calls return that
        // same object. The lock is this AppHelper's monitor.
        if (ErrorClassification.defaultInstance == null) {
            ErrorClassification.defaultInstance = createErrorClassification()
        }
        return ErrorClassification.defaultInstance as ErrorClassification
    }

    @Synchronized
    open fun clearAccessToken(accessToken: String) {
        AppIdProvider.isLoggingEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS)
        markTokenRemoved(accessToken)
    }

    @Synchronized
    open fun markTokenRemoved(original: String) {
        // Writes into the shared TokenStore replacement table. Calling again with the same token
        // rewrites the same entry.
        TokenStore.stringsToReplace[original] = "ACCESS_TOKEN_REMOVED"
    }

    open fun createTransactionIntent(
        context: Context,
        requestCode: Int,
        income: Boolean?,
    ): PendingIntent {
        // income true, false and null select the income, expense and generic add actions. For
        // example, false sends the TRANSACTION_EXPENSE action with the caller's requestCode to
        // createLaunchPendingIntent.
        val action = when (income) {
            true -> "org.example.budget.TRANSACTION_INCOME"
            false -> "org.example.budget.TRANSACTION_EXPENSE"
            null -> "org.example.budget.TRANSACTION_ADD"
        }
        return createLaunchPendingIntent(context, action, requestCode)
    }

    open fun handleConfigurationChange(
        activity: Activity?,
        newConfig: Configuration?,
    ): Boolean {
        // Base implementations from here on return fixed answers such as false, 3 or 0, and
        // subclasses override them for real behaviour.
        return false
    }

    open fun getPhoneStateCode(
        context: Context,
        tm: TelephonyManager,
    ): Int {
        return 3
    }

    open fun createNotificationSettingsIntent(activity: Activity): Intent {
        // Targets the app's notification settings screen, passing the package name and uid as
        // extras.
        return Intent().apply {
            action = "android.settings.APP_NOTIFICATION_SETTINGS"
            putExtra("app_package", activity.packageName)
            putExtra("app_uid", activity.applicationInfo.uid)
        }
    }

    open fun initialize(context: Context) = Unit

    open fun isSupported(context: Context): Boolean {
        return false
    }

    open fun onActivityResumed(activity: Activity) = Unit

    open fun getRingerMode(am: AudioManager): Int {
        return 0
    }

    open fun getNetworkType(context: Context): Int {
        val tm: TelephonyManager? =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm!!.networkType
    }

    override fun startTask(task: String?): TaskResult {
        // Returns SUCCESS as soon as the thread is started, so the result says nothing about
        // whether the task finished.
        val taskThread = TaskThread(task)
        taskThread.start()
        return TaskResult.SUCCESS
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        // Every call is answered with a null success, whatever the type.
        when (type) {
            24 -> {
                result.success(null)
            }
            else -> result.success(null)
        }
    }

    /**
     * Returns a new collection or map of the kind selected by [type].
     */
    override fun construct(): Any {
        // Types 14 to 21 map to the listed containers. Any other value, such as 2 or 25 from the
        // secondary constructors, falls through to Gson's LinkedTreeMap.
        return when (type) {
            14 -> {
                TreeSet<Any?>()
            }
            15 -> {
                LinkedHashSet<Any?>()
            }
            16 -> {
                ArrayDeque<Any?>()
            }
            17 -> {
                ArrayList<Any?>()
            }
            18 -> {
                ConcurrentSkipListMap<Any, Any>()
            }
            19 -> {
                ConcurrentHashMap<Any, Any>()
            }
            20 -> {
                TreeMap<Any, Any>()
            }
            21 -> {
                LinkedHashMap<Any?, Any?>()
            }
            else -> {
                com.google.gson.internal.LinkedTreeMap<Any, Any>(true)
            }
        }
    }

    /**
     * Fixes type to 2, so construct returns the LinkedTreeMap default. The argument itself is not
     * kept.
     */
    constructor(value: LoggerConfig) : this(2)

    /**
     * Fixes type to 25. The ActionHandler built with 22 and this instance becomes the channel's
     * handler, so calls on that channel reach the ActionHandler rather than going straight to
     * onMethodCall.
     */
    constructor(value: BinaryMessenger) : this(25) {
        val handler = ActionHandler(22, this)
        val channel = MethodChannel(
            value,
            "flutter/deferredcomponent",
            StandardMethodCodec.INSTANCE,
            null
        )

        channel.setMethodCallHandler(handler)
        Registry.getInstance()
    }

}
