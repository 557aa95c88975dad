/*
 * Holds the descriptor and transaction code that RemoteServiceProxy writes; asInterface always
 * wraps the binder in a new proxy.
 */
package remote

import android.os.IBinder

/** The companion app's service interface, as seen from this app. */
object RemoteServiceStub {
    const val DESCRIPTOR = "remote.IReceiverService"
    const val SEND_EVENTS = IBinder.FIRST_CALL_TRANSACTION

    fun asInterface(binder: IBinder) = RemoteServiceProxy(binder)
}
