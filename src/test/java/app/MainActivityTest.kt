/*
 * Checks two things about launching MainActivity under Robolectric. It must set AppIdProvider's
 * application id and context. A deferred-component install call sent over the activity's messenger
 * must then be answered with a null success.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import results.ResultCallback
import sdk.AppIdProvider

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startSetsAppIdAndAnswersDeferredComponentCalls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("1234567890", AppIdProvider.applicationId)
        assertNotNull(AppIdProvider.context)
        val reply = ResultCallback()
        activity.messenger.send("flutter/deferredcomponent", "installDeferredComponent", mapOf("loadingUnitId" to 2), reply)
        assertEquals("success: null", reply.toString())
    }
}
