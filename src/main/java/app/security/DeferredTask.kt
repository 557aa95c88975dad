/*
 * Dispatches on kind to one of five deferred actions over three captured values: cleaning a
 * certificate chain for an endpoint's host, handing a TaskRunnable that carries a result callback
 * to an executor, or turning a cleaned or raw certificate list into X509 certificates. Each branch
 * casts the captured values to the types it needs, so a kind paired with the wrong values throws
 * ClassCastException only when invoked. Kinds 1 to 3 act only by side effect and return Unit.
 */
package app.security

import android.util.Log
import callbacks.ResultCallback
import http.CertificateSource
import http.Endpoint
import http.TrustPolicy
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import runnables.TaskRunnable

/** Runs one of several deferred actions, chosen by [kind], over the three captured values. */
class DeferredTask(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Function0<Any> {

    /**
     * Every kind other than 0 to 3 falls to the last branch, so kind 4 and kind -1 both clean and
     * convert a certificate list.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val chainCleaner = (first as TrustPolicy).chainCleaner
                // The !! throws NullPointerException when the policy has no chain cleaner, whereas
                // the last branch falls back to the list as given.
                return chainCleaner!!.clean(
                    (third as Endpoint).url.host,
                    (second as CertificateSource).certificates()
                )
            }
            1 -> {
                ((first as Executor)).execute(
                    TaskRunnable(
                        5,
                        second as ResultCallback,
                        third as Ref.ObjectRef<*>
                    )
                )
                return Unit
            }
            2 -> {
                // The same exception is logged and then passed to the runnable, so the callback
                // receives it.
                val e = first as Exception
                Log.w("PlayServicesImpl", "During clear credential sign out failed with $e")
                ((second as Executor)).execute(
                    TaskRunnable(
                        6,
                        third as ResultCallback,
                        e
                    )
                )
                return Unit
            }
            3 -> {
                ((first as Executor)).execute(
                    TaskRunnable(
                        8,
                        second as ResultCallback,
                        third
                    )
                )
                return Unit
            }
            else -> {
                val chainCleaner = (first as TrustPolicy).chainCleaner
                val list = second as List<Certificate>
                // Without a chain cleaner the certificates are taken as given.
                val localList = if (chainCleaner != null) {
                    chainCleaner.clean(third as String, list)
                } else {
                    list
                }
                // Every certificate must be an X509Certificate; any other type throws
                // ClassCastException here.
                return localList.map { it as X509Certificate }
            }
        }
    }
}
