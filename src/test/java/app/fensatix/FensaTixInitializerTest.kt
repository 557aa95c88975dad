/*
 * Checks two FensaTixInitializer paths. One builds Installations from a ComponentContainer lookup.
 * The other turns a parsed JSON tree into plain Kotlin values.
 */
package app.fensatix

import android.content.Context
import com.google.firebase.installations.FirebaseInstallationsRegistrar.Installations
import com.google.gson.JsonParser
import components.ComponentContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class FensaTixInitializerTest {
    @Test
    fun createBuildsInstallationsFromContainer() {
        val held = mapOf(Context::class.java to RuntimeEnvironment.getApplication(), Executor::class.java to Executor { })
        // The container is a lookup in a map keyed by class, so the Installations must hold
        // exactly the Context and Executor registered here.
        val installations = FensaTixInitializer(0).create(ComponentContainer { held[it] }) as Installations
        assertEquals(held.values.toList(), listOf(installations.context, installations.executor))
    }

    @Test
    fun parseResponseGivesPlainValues() {
        val json = JsonParser.parseString("{\"n\":2,\"a\":[\"x\"]}")
        // Parsing must give the same result whatever the code. JSON numbers come back as Double,
        // so 2 becomes 2.0 and the array becomes a list.
        for (code in listOf(0, 17, 18, 13)) {
            assertEquals(mapOf("n" to 2.0, "a" to listOf("x")), FensaTixInitializer(code).parseResponse(json))
        }
    }
}
