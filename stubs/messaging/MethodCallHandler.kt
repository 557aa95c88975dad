// Stand-in for the Flutter engine's method call handler.
package messaging

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}
