/*
 * Tests how ReceiverServiceClient delivers events to a bound receiver service and waits for the
 * outcome. register makes a package's service resolvable for the ReceiverService action and binds
 * it to ReceiverServiceStub, which records each Bundle it receives. send delivers one custom event
 * for app1. The returned result shows whether the service was missing, silent, refused or reached.
 */
package service.binding

import companion.ReceiverServiceStub
import sdk.AppIdProvider

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiverServiceClientTest {
    private val app = RuntimeEnvironment.getApplication().also { AppIdProvider.context = it }
    private val service = ReceiverServiceStub()

    private fun register(pkg: String) {
        val cn = ComponentName(pkg, "ReceiverService")
        shadowOf(app.packageManager).addServiceIfNotPresent(cn)
        shadowOf(app.packageManager).addIntentFilterForService(cn, IntentFilter("ReceiverService"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("ReceiverService").setPackage(pkg), cn, service)
    }

    private fun send() = ReceiverServiceClient.sendEventsToService(
        ServiceEvent.CUSTOM_EVENTS, "app1", listOf(JSONObject().put("_eventName", "buy")))

    @Test
    fun sendEventsToServiceDeliversBundle() {
        register("com.facebook.wakizashi")
        // Connecting during the bind call lets the reply arrive without running the main looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        assertEquals(ServiceResult.OPERATION_SUCCESS, send())
        // The bundle carries the event type name, the app id, and the events as a JSON array
        // string.
        val bundle = service.received.single()
        assertEquals("CUSTOM_EVENTS", bundle.getString("event"))
        assertEquals("app1", bundle.getString("app_id"))
        assertEquals("buy", JSONArray(bundle.getString("events")).getJSONObject(0).getString("_eventName"))
        // The client unbinds its connection after sending.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun missingRefusedOrSilentServiceIsReported() {
        // No package is registered yet, so no service resolves.
        assertEquals(ServiceResult.SERVICE_NOT_AVAILABLE, send())
        register("com.facebook.katana")
        // Left to the paused main looper, the connection never arrives within the five seconds.
        assertEquals(ServiceResult.SERVICE_NOT_AVAILABLE, send())
        // A bind refused outright must give SERVICE_ERROR, unlike a missing or silent service.
        shadowOf(app).declareActionUnbindable("ReceiverService")
        assertEquals(ServiceResult.SERVICE_ERROR, send())
    }
}
