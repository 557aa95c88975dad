/*
 * Walks up from the leaf. At each step it adds the certificate whose subject matches the current
 * issuer and whose public key verifies the current certificate's signature.
 */
package http

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

/** Reduces a peer's chain to the path from its leaf to a certificate [trustManager] trusts. */
class ChainCleaner(private val trustManager: X509TrustManager) {

    fun clean(hostname: String, chain: List<Certificate>): List<Certificate> {
        val trusted = trustManager.acceptedIssuers
        val rest = chain.drop(1).toMutableList()
        // chain[0] is taken as the leaf, so the chain must not be empty.
        val result = mutableListOf(chain[0])
        while (true) {
            val cert = result.last() as X509Certificate
            // The walk stops as soon as the newest entry is itself trusted.
            if (cert in trusted) return result
            // A trusted issuer is appended as the last entry even if the peer never sent it, e.g.
            // the result is leaf then root.
            trusted.firstOrNull { signs(it, cert) }?.let { return result + it }
            // An untrusted self-signed certificate ends the chain.
            if (signs(cert, cert)) break
            // Each certificate that was sent is used at most once, because it is removed from
            // rest; when no issuer is found the loop ends and the exception is thrown.
            result += rest.firstOrNull { signs(it as X509Certificate, cert) }?.also { rest -= it } ?: break
        }
        throw SSLPeerUnverifiedException("No trusted certificate in the chain of $hostname")
    }

    private fun signs(issuer: X509Certificate, cert: X509Certificate) =
        issuer.subjectX500Principal == cert.issuerX500Principal &&
            runCatching { cert.verify(issuer.publicKey) }.isSuccess
}
