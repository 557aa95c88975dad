/*
 * An Exception subclass that carries only a message, with no cause.
 */
package credential

class UnsupportedDeviceException(message: String) : Exception(message)
