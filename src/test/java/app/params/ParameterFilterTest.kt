/*
 * Tests ParameterFilter's two halves. One loads the allowed parameter names for the current app id
 * from GraphServer. The other strips a Bundle down to those names. Both work through
 * ParameterFilter's shared enabled and allowedParams fields, so each test first sets the values it
 * relies on.
 */
package app.params

import graphserver.GraphServer
import sdk.AppIdProvider

import android.os.Bundle

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParameterFilterTest {
    /**
     * Points the settings lookup at this test's server as soon as the instance is built.
     */
    private val server = GraphServer().also { AppIdProvider.graphBaseUrl = it.baseUrl }

    @After
    fun stop() = server.stop()

    private fun bundle() = Bundle().apply { putString("a", "1"); putString("b", "2") }

    private fun load(appId: String, answer: String) {
        AppIdProvider.applicationId = appId
        // The server answers on the path named by the app id, which is where the lookup must go.
        server.answers[appId] = answer
        ParameterFilter.loadAllowedParams()
    }

    @Test
    fun filterBundleKeepsAllowedKeysAndMarksBundle() {
        ParameterFilter.enabled = true
        ParameterFilter.allowedParams = hashSetOf("a")
        val b = bundle().also { ParameterFilter.filterBundle(it) }
        // Key b is removed and a key pm with value 1 is added, marking the bundle as filtered.
        assertEquals(setOf("a", "pm"), b.keySet())
        assertEquals("1", b.getString("pm"))
    }

    @Test
    fun loadAllowedParamsReadsAppSettings() {
        load("app1", """{"allowed_param_names":["x","y"]}""")
        assertEquals(hashSetOf("x", "y"), ParameterFilter.allowedParams)
        assertEquals("app1", server.requests.single().path)
    }

    @Test
    fun filterDisabledOrWithoutAllowListLeavesBundle() {
        // Filtering needs both the flag and a non-null allow list, and with either missing the
        // bundle keeps every key.
        ParameterFilter.allowedParams = hashSetOf("a")
        ParameterFilter.enabled = false
        assertEquals(setOf("a", "b"), bundle().also { ParameterFilter.filterBundle(it) }.keySet())
        ParameterFilter.allowedParams = null
        ParameterFilter.enabled = true
        assertEquals(setOf("a", "b"), bundle().also { ParameterFilter.filterBundle(it) }.keySet())
    }

    @Test
    fun emptyServerListFallsBackToDefaults() {
        // An empty list from the server is replaced by the defaults from ParameterDefaults.
        load("app2", """{"allowed_param_names":[]}""")
        assertEquals(ParameterDefaults.allowedParamsInitializer(), ParameterFilter.allowedParams)
    }
}
