/*
 * Dispatches a method call by kind. Kind 22 hands the call to the owner, which must then be an
 * AppHelper; every other kind answers notImplemented.
 */
package actions

import app.helpers.AppHelper
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult

/** Routes method calls to its owner; kind 22 is AppHelper's deferred-component channel. */
class ActionHandler(private val kind: Int, private val owner: Any) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        if (kind == 22) (owner as AppHelper).onMethodCall(call, result) else result.notImplemented()
    }
}
