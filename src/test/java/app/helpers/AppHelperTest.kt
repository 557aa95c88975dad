/*
 * Tests separate pieces of AppHelper under Robolectric with the application context. These are
 * error-code parsing, the shared error classification and token redaction through TokenStore. The
 * rest are cookie manager lookup by process uid, intent builders, a task request against a
 * recording GraphServer, collection building by constructor code and the telephony network type.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.telephony.TelephonyManager
import android.webkit.CookieManager
import graphserver.GraphServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import tasks.TaskResult
import utility.TokenStore

@RunWith(RobolectricTestRunner::class)
class AppHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val helper = AppHelper(0)

    /**
     * Wraps the items array in an object so each test writes only the array text.
     */
    private fun codes(items: String) = AppHelper.parseErrorCodes(JSONObject("{\"items\":$items}"))

    @Test
    fun parseErrorCodesMapsCodesToSubcodes() {
        // Each code maps to its non-zero subcodes, or to null when it has no subcodes, and code 0
        // is dropped. For example, subcodes [0,7] give {7}.
        assertEquals(mapOf(5 to setOf(7), 6 to null), codes("[{\"code\":5,\"subcodes\":[0,7]},{\"code\":0},{\"code\":6}]"))
    }

    @Test
    fun parseErrorCodesRules() {
        // An empty item list gives null, not an empty map.
        assertNull(codes("[]"))
        val codes = codes("[{\"code\":\"x\"},{\"code\":3,\"subcodes\":[]},{\"code\":8,\"subcodes\":[0]}," +
            "{\"code\":9,\"subcodes\":[1]},{\"code\":9,\"subcodes\":[2]}]")
        // A non-numeric code is dropped. An empty subcode list gives null, while [0] gives an
        // empty set. A repeated code keeps its last entry, so 9 ends with {2}, not {1, 2}.
        assertEquals(mapOf(3 to null, 8 to emptySet<Int>(), 9 to setOf(2)), codes)
    }

    @Test
    fun errorClassificationIsBuiltOnce() {
        // Helpers built with different codes must return the very same classification object, so
        // it is built once and shared.
        assertSame(helper.getErrorClassificationCached(), AppHelper(1).getErrorClassificationCached())
    }

    @Test
    fun clearAccessTokenRecordsReplacement() {
        helper.clearAccessToken("secret-token")
        assertEquals("ACCESS_TOKEN_REMOVED", TokenStore.stringsToReplace["secret-token"])
    }

    @Test
    fun cookieManagerOnlyForAppUids() {
        // Only uids above 1000 get a manager: 10001 does, while 0 and 1000 get null.
        for (uid in listOf(10001, 0, 1000)) {
            ShadowProcess.setUid(uid)
            assertEquals(uid > 1000, AppHelper.getCookieManagerSafe() != null)
        }
    }

    @Test
    @Config(shadows = [ThrowingCookieManager::class])
    fun cookieManagerFailureIsReported() {
        // The uid is an app's, but getInstance throws through the shadow below, so the helper must
        // return null and log under its tag.
        ShadowProcess.setUid(10001)
        assertNull(AppHelper.getCookieManagerSafe())
        assertFalse(ShadowLog.getLogsForTag("ApiLevelUtil.getCookieManager").isEmpty())
    }

    @Implements(CookieManager::class)
    class ThrowingCookieManager {
        companion object {
            @JvmStatic @Implementation fun getInstance(): CookieManager = throw IllegalStateException()
        }
    }

    @Test
    fun transactionIntentsHaveDistinctActions() {
        // true, false and null select the income, expense and add actions, read from the intent
        // saved inside each PendingIntent.
        val actions = listOf(true, false, null).map {
            shadowOf(helper.createTransactionIntent(context, 1, it)).savedIntent.action
        }
        assertEquals(listOf("INCOME", "EXPENSE", "ADD").map { "org.example.budget.TRANSACTION_$it" }, actions)
    }

    @Test
    fun transactionIntentWithoutLaunchIntentThrows() {
        // A context reporting a package with no launch intent makes the builder throw
        // IllegalStateException.
        val other = object : ContextWrapper(context) {
            override fun getPackageName() = "org.example.missing"
        }
        assertThrows(IllegalStateException::class.java) { helper.createTransactionIntent(other, 1, true) }
    }

    @Test
    fun notificationSettingsIntentNamesThisApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The settings intent must carry this app's package and uid as extras.
        val intent = helper.createNotificationSettingsIntent(activity)
        assertEquals("org.example.budget", intent.getStringExtra("app_package"))
        assertEquals(activity.applicationInfo.uid, intent.getIntExtra("app_uid", -1))
    }

    @Test
    fun startTaskRequestsTheTaskUrl() {
        val server = GraphServer()
        // Answers GET requests to the task path, so the request succeeds.
        server.answers["task"] = "{}"
        // startTask may return before the request is made, so the loop waits up to 50 × 100 ms,
        // five seconds, for it to show up.
        assertEquals(TaskResult.SUCCESS, helper.startTask("${server.baseUrl}/task"))
        for (i in 0 until 50) if (server.requests.isEmpty()) Thread.sleep(100)
        server.stop()
        assertEquals(listOf(GraphServer.Request("GET", "task", "")), server.requests)
    }

    @Test
    fun constructBuildsEachCollection() {
        // Codes 14 to 22 each build one collection type, in exactly this order.
        val kinds = "TreeSet LinkedHashSet ArrayDeque ArrayList ConcurrentSkipListMap ConcurrentHashMap TreeMap LinkedHashMap LinkedTreeMap"
        assertEquals(kinds.split(" "), (14..22).map { AppHelper(it).construct().javaClass.simpleName })
    }

    @Test
    fun networkTypeFromTelephonyManager() {
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, helper.getNetworkType(context))
    }
}
