/*
 * Tests DeferredTask kinds that clean certificate chains and kinds that report credential
 * outcomes. The chain tests read a three-certificate PEM resource and trust only its first
 * certificate. Kind 0 reads the chain from a session, and kind 4 takes a list and a host name. The
 * callback tests post work to a collecting executor, so nothing reaches the callback until the
 * posted tasks run.
 */
package app.security

import callbacks.ResultCallback
import http.CertificateSource
import http.ChainCleaner
import http.Endpoint
import http.TrustPolicy
import java.lang.reflect.Proxy
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.Executor
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeferredTaskTest {
    // ca; mid, signed by ca; leaf, signed by mid.
    private val certs = CertificateFactory.getInstance("X.509")
        .generateCertificates(javaClass.getResourceAsStream("chain.pem")).toList()
    /**
     * The key store holds only ca, so ca is the sole anchor the cleaner can end a chain on.
     */
    private val policy = TrustPolicy(ChainCleaner(TrustManagerFactory.getInstance("PKIX").run {
        init(KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("ca", certs[0]) })
        trustManagers[0] as X509TrustManager
    }))
    private val endpoint = Endpoint(URL("https://example.org/api"))

    @Test
    fun cleansTheChainFromTheLeafToATrustedCertificate() {
        val (ca, mid, leaf) = certs
        // A session whose peer sent leaf, ca and mid.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, _, _ ->
            arrayOf(leaf, ca, mid)
        } as SSLSession
        // The cleaned chain starts at the leaf and follows issuers, so leaf, ca, mid as sent
        // becomes leaf, mid, ca.
        assertEquals(listOf(leaf, mid, ca), DeferredTask(policy, CertificateSource(session), endpoint, 0)())
        // Starting from mid alone, the chain is extended to the trusted ca.
        assertEquals(listOf(mid, ca), DeferredTask(policy, listOf(mid), "example.org", 4)())
        // Without a cleaner, kind 4 returns the given list unchanged.
        assertEquals(listOf(mid), DeferredTask(TrustPolicy(null), listOf(mid), "example.org", 4)())
    }

    @Test
    fun handsCredentialOutcomesToTheCallbackOnTheExecutor() {
        val got = mutableListOf<Any?>()
        val callback = object : ResultCallback {
            override fun onResult(result: Any?) { got += result }
            override fun onError(error: Exception) { got += error }
        }
        val posted = mutableListOf<Runnable>()
        val executor = Executor { posted += it }
        val failure = IllegalStateException("sign out")
        // Kinds 1, 2 and 3 deliver, in turn, the token held in the reference, the failure as an
        // error, and a plain value.
        DeferredTask(executor, callback, Ref.ObjectRef<String>().apply { element = "token" }, 1)()
        DeferredTask(failure, executor, callback, 2)()
        DeferredTask(executor, callback, "done", 3)()
        // Nothing is delivered until the executor's posted tasks are run.
        assertEquals(0, got.size)
        posted.forEach { it.run() }
        assertEquals(listOf("token", failure, "done"), got)
        // Only one of the three calls writes a log line under PlayServicesImpl.
        assertEquals(1, ShadowLog.getLogsForTag("PlayServicesImpl").size)
    }

    @Test
    fun refusesUntrustedChainsAndKind0WithoutCleaner() {
        // The leaf alone cannot reach ca because its issuer mid is absent, so the chain is
        // refused.
        assertThrows(SSLPeerUnverifiedException::class.java) { DeferredTask(policy, listOf(certs[2]), "example.org", 4)() }
        // Kind 0 with neither a cleaner nor a source fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { DeferredTask(TrustPolicy(null), null, endpoint, 0)() }
    }
}
