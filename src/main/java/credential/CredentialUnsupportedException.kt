/*
 * An exception that carries the unsupported credential type together with a message.
 */
package credential

class CredentialUnsupportedException(val type: String, message: String) : Exception(message)
