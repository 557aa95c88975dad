/*
 * Walks LazyFactory through each numeric kind, giving it the input that kind expects and checking
 * what invoking it returns. The certificate tests use a session whose proxy returns the whole PEM
 * chain for any call. Other kinds inflate views, report unsupported credentials, share a
 * ViewModel, post work to an executor, join numbers, release or adapt stores, and build serial
 * descriptors. The final test checks the exceptions each kind throws on unusable input.
 */
package app.security

import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import callbacks.ResultCallback
import credential.CredentialUnsupportedException
import credential.UnsupportedDeviceException
import entries.Entry
import files.FileProvider
import http.CertificateSource
import java.io.File
import java.lang.reflect.Proxy
import java.math.BigInteger
import java.security.cert.CertificateFactory
import java.util.concurrent.Executor
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.elementNames
import numbers.Triple
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plugin.ClassSerialBuilder
import prefs.DataStoreAdapter
import schema.BuiltDescriptor
import serializers.KClassHolder
import store.FileRegistry
import store.ValueStore
import views.ContextHolder
import work.ExecutorHolder

@RunWith(RobolectricTestRunner::class)
class LazyFactoryTest {
    private val certs = CertificateFactory.getInstance("X.509")
        .generateCertificates(javaClass.getResourceAsStream("chain.pem")).toList()
    // A session whose peer sent all of them.
    private val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, _, _ ->
        certs.toTypedArray()
    } as SSLSession

    @Test
    fun readsTheConnectionsCertificates() {
        // Kind 0 returns the wrapped connection's peer certificates in the order the session gave
        // them.
        assertEquals(certs, LazyFactory(0, SecureConnection(CertificateSource(session)))())
    }

    @Test
    fun inflatesAnEmptyContainer() {
        // Kind 1 inflates a ViewGroup from the context, and it has no children.
        assertEquals(0, (LazyFactory(1, ContextHolder(RuntimeEnvironment.getApplication()))() as ViewGroup).childCount)
    }

    @Test
    fun tellsTheCallbackCredentialsAreUnsupported() {
        val errors = mutableListOf<Any>()
        val callback = object : ResultCallback {
            override fun onResult(result: Any?) {}
            override fun onError(error: Exception) { errors += error::class }
        }
        // Kind 2 reports credentials as unsupported and kind 3 the device, both through onError,
        // never through onResult.
        LazyFactory(2, callback)()
        LazyFactory(3, callback)()
        assertEquals(listOf(CredentialUnsupportedException::class, UnsupportedDeviceException::class), errors)
    }

    @Test
    fun keepsOneSavedStateViewModel() {
        val owner = ViewModelStoreOwner()
        // Two factories over one owner must give the identical object.
        assertSame(LazyFactory(4, owner)(), LazyFactory(4, owner)())
    }

    @Test
    fun runsTheOwnersTaskOnItsExecutor() {
        val posted = mutableListOf<Runnable>()
        var runs = 0
        val holder = ExecutorHolder(Executor { posted += it }) { runs++ }
        // Kinds 5 and 7 both post the holder's task to its executor instead of running it, so it
        // runs only when the posted work does.
        LazyFactory(5, holder)()
        LazyFactory(7, holder)()
        assertEquals(0, runs)
        posted.forEach { it.run() }
        assertEquals(2, runs)
    }

    @Test
    fun joinsThreeLongs() {
        // 2^64 + 2·2^32 + 3
        assertEquals(BigInteger("18446744082299486211"), LazyFactory(6, Triple(1, 2, 3))())
    }

    @Test
    fun releasesTheFile() {
        val file = File("released.preferences_pb")
        // Creating the ValueStore marks the file as active, and kind 8 must remove that mark.
        ValueStore(file)
        LazyFactory(8, file)()
        assertFalse(file.absolutePath in FileRegistry.activeFiles)
    }

    @Test
    fun describesAPolymorphicClass() {
        // Kind 9 describes a polymorphic serializer for the held class, with type and value
        // elements.
        val descriptor = LazyFactory(9, KClassHolder(Number::class))() as SerialDescriptor
        assertEquals("kotlinx.serialization.Polymorphic<Number>", descriptor.serialName)
        assertEquals(listOf("type", "value"), descriptor.elementNames.toList())
    }

    @Test
    fun givesTheFirstEntrysValue() {
        // Kind 10 returns the first entry's value, and an empty list fails, as the last test
        // shows.
        assertEquals("a", LazyFactory(10, arrayListOf(Entry("a"), Entry("b")))())
    }

    @Test
    fun listsElementsWithTheExtraDescriptors() {
        val (text, number) = listOf(String.serializer().descriptor, Int.serializer().descriptor)
        val box = buildClassSerialDescriptor("Box") { element("name", text) }
        // Kind 11 lists the built descriptor's own element descriptors, then the extra ones, so
        // here text from Box comes before number.
        assertEquals(listOf(text, number), LazyFactory(11, BuiltDescriptor(box, listOf(number)))())
    }

    @Test
    fun givesThePreferencesFile() {
        // Kind 12 gives back the provided file as an absolute path.
        assertEquals(File("s.preferences_pb").absoluteFile, LazyFactory(12, FileProvider { File("s.preferences_pb") })())
    }

    @Test
    fun describesTheUnitObject() {
        // Kind 13 builds an object descriptor carrying the given annotations.
        val descriptor = LazyFactory(13, ClassSerialBuilder(listOf(Deprecated("old"))))() as SerialDescriptor
        assertEquals(StructureKind.OBJECT, descriptor.kind)
        assertEquals("old", (descriptor.annotations[0] as Deprecated).message)
    }

    @Test
    fun adaptsTheStore() {
        val store = ValueStore(File("adapted.preferences_pb"))
        // Kind 14 wraps the very same store in a DataStoreAdapter.
        assertSame(store, (LazyFactory(14, store)() as DataStoreAdapter).store)
    }

    @Test
    fun readsCertificatesLazilyAndNoneWhenUnverified() {
        assertEquals(certs, LazyFactory { CertificateSource(session).certificates() }())
        // An engine that never completed a handshake has an unverified session, and reading its
        // certificates gives an empty list rather than an exception.
        val handshakeless = SSLContext.getDefault().createSSLEngine().session
        assertEquals(emptyList<Any>(), LazyFactory { CertificateSource(handshakeless).certificates() }())
    }

    @Test
    fun refusesWhatTheCommentsName() {
        // A SecureConnection with no source fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { LazyFactory(0, SecureConnection())() }
        assertThrows(IndexOutOfBoundsException::class.java) { LazyFactory(10, ArrayList<Entry>())() }
        // Names without the preferences_pb extension, such as settings or settings.json, are
        // refused by kind 12.
        for (name in listOf("settings", "settings.json")) {
            assertThrows(IllegalStateException::class.java) { LazyFactory(12, FileProvider { File(name) })() }
        }
        val file = File("twice.preferences_pb")
        // A second ValueStore on a file that is still active is refused.
        ValueStore(file)
        assertThrows(IllegalStateException::class.java) { ValueStore(file) }
    }
}
