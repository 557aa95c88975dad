/*
 * Copies the session's peer certificates into a list; per JSSE, peerCertificates throws
 * SSLPeerUnverifiedException when the peer was not verified.
 */
package http

import java.security.cert.Certificate
import javax.net.ssl.SSLSession

/** The certificates a TLS peer presented in [session]. */
class CertificateSource(private val session: SSLSession) {

    fun certificates(): List<Certificate> = session.peerCertificates.toList()
}
