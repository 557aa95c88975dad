/*
 * Delivers events to an external service: it finds an allowed service intent, binds to it, waits
 * briefly for the binder and sends one bundle through the remote interface. findReceiverIntent
 * tries two fixed packages in order, and each must resolve and pass PackageVerifier.
 * sendEventsToService uses that intent with a ReceiverServiceConnection as the latch-based
 * handshake, and unbinds after every successful bind. Both methods return null once CrashReporter
 * reports this object as crashing, or when they catch an unexpected throwable.
 */
package service.binding

import reporter.CrashReporter
import remote.RemoteServiceProxy
import remote.RemoteServiceStub
import sdk.AppIdProvider
import utility.PackageVerifier

import android.content.Context
import android.content.Intent
import android.os.RemoteException

import java.util.concurrent.TimeUnit

object ReceiverServiceClient {
    fun sendEventsToService(
        event: ServiceEvent?,
        applicationId: String?,
        events: List<*>?,
    ): ServiceResult? {
        if (CrashReporter.isCrashing(this)) {
            return null
        }
        // Also the value returned when no intent is found, or when the wait ends without a binder.
        var result = ServiceResult.SERVICE_NOT_AVAILABLE
        try {
            val context = AppIdProvider.getApplicationContext()
            val receiverIntent = findReceiverIntent(context) ?: return result
            // bind to the service
            val connection = ReceiverServiceConnection()
            val didBind = context.bindService(receiverIntent, connection, Context.BIND_AUTO_CREATE)
            if (!didBind) {
                return ServiceResult.SERVICE_ERROR
            }
            try {
                // The wait ends on connection, on a null binding or after 5 seconds. A timeout is
                // not treated as an error and only leaves serviceBinder null.
                connection.connectedLatch.await(5L, TimeUnit.SECONDS)
                connection.serviceBinder?.let { binder ->
                    // connected, send the events
                    val service =
                        RemoteServiceStub.asInterface(binder)
                    EventBundleBuilder.build(event, applicationId, events)?.let { bundle ->
                        (service as RemoteServiceProxy).sendEvents(bundle)
                    }
                    // Success is set once a binder exists, even when EventBundleBuilder returns
                    // null and nothing is sent.
                    result = ServiceResult.OPERATION_SUCCESS
                }
            } catch (e: InterruptedException) {
                result = ServiceResult.SERVICE_ERROR
            } catch (e: RemoteException) {
                result = ServiceResult.SERVICE_ERROR
            } finally {
                // unbind the service
                context.unbindService(connection)
            }
            return result
        } catch (e: Throwable) {
            CrashReporter.handleThrowable(this, e)
            return null
        }
    }

    @JvmField
    var cachedFlag: Boolean? = null

    fun findReceiverIntent(context: Context): Intent? {
        if (CrashReporter.isCrashing(this)) {
            return null
        }
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                // Check the primary app first
                val fbaIntent = Intent("ReceiverService")
                fbaIntent.setPackage("com.facebook.katana")

                val fbaResolveInfo = packageManager.resolveService(fbaIntent, 0)
                // Both checks must pass. A package that resolves but fails verification falls
                // through to the second candidate.
                if (fbaResolveInfo != null && PackageVerifier.isValidPackage(context, "com.facebook.katana")) {
                    return fbaIntent
                }

                val wakizashiIntent = Intent("ReceiverService")
                wakizashiIntent.setPackage("com.facebook.wakizashi")

                val wakizashiResolveInfo = packageManager.resolveService(wakizashiIntent, 0)
                if (wakizashiResolveInfo != null && PackageVerifier.isValidPackage(
                        context,
                        "com.facebook.wakizashi"
                    )
                ) {
                    return wakizashiIntent
                }
            }
            // Reached when the package manager is null or when neither candidate qualifies.
            return null
        } catch (e: Throwable) {
            CrashReporter.handleThrowable(this, e)
            return null
        }
    }
}
