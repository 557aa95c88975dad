// Stand-in for the companion app's bound event-receiver service: a local binder that keeps the bundles it gets.
package companion

import remote.RemoteServiceStub

import android.os.Binder
import android.os.Bundle
import android.os.Parcel

class ReceiverServiceStub : Binder() {
    val received: MutableList<Bundle> = ArrayList()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != RemoteServiceStub.SEND_EVENTS) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(RemoteServiceStub.DESCRIPTOR)
        received.add(data.readBundle(javaClass.classLoader)!!)
        reply?.writeNoException()
        reply?.writeInt(0)
        return true
    }
}
