// Stand-in for the Flutter engine's reply to a method call: keeps the answer for the sender.
package results

import messaging.MethodResult

class ResultCallback : MethodResult {
    var done = false
    var implemented = true
    var errorCode: String? = null
    var value: Any? = null // the success value or the error message

    override fun success(result: Any?) = answer(null, result)
    override fun error(code: String, message: String?, details: Any?) = answer(code, message)
    override fun notImplemented() {
        implemented = false
        done = true
    }

    private fun answer(code: String?, v: Any?) {
        errorCode = code
        value = v
        done = true
    }

    override fun toString() = when {
        !done -> "pending"
        !implemented -> "not implemented"
        errorCode != null -> "error $errorCode: $value"
        else -> "success: $value"
    }
}
