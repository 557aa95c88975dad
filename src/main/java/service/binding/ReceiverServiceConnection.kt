/*
 * Stores the binder returned by a bind request and releases a one-count latch, so a caller waiting
 * on it, such as sendEventsToService, can continue once the system answers.
 */
package service.binding

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import java.util.concurrent.CountDownLatch

class ReceiverServiceConnection : ServiceConnection {
    val connectedLatch = CountDownLatch(1)
    var serviceBinder: IBinder? = null

    /**
     * A null binding also releases the latch but leaves serviceBinder null, so the caller sees no
     * service.
     */
    override fun onNullBinding(componentName: ComponentName) {
        connectedLatch.countDown()
    }

    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
        this.serviceBinder = serviceBinder
        connectedLatch.countDown()
    }

    override fun onServiceDisconnected(componentName: ComponentName) = Unit
}
