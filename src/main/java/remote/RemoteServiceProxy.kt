/*
 * Serves as the client side of a binder call to the companion service.
 */
package remote

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel

class RemoteServiceProxy(private val binder: IBinder) {
    /** Sends the bundle in one transaction; returns the service's reply. */
    fun sendEvents(bundle: Bundle): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token must match the descriptor that the receiving side checks.
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR)
            data.writeBundle(bundle)
            binder.transact(RemoteServiceStub.SEND_EVENTS, data, reply, 0)
            // readException rethrows an exception the service wrote, before the int reply is read.
            reply.readException()
            return reply.readInt()
        } finally {
            // Both parcels are recycled even when transact throws.
            reply.recycle()
            data.recycle()
        }
    }
}
