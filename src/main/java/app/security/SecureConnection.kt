/*
 * Holds a CertificateSource for a connection; it is mutable and may be null.
 */
package app.security

import http.CertificateSource

class SecureConnection(var source: CertificateSource? = null)
