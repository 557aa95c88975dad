/*
 * Builds one value on each invoke, chosen by kind from sixteen branches (0 to 14 plus a default),
 * by casting the single owner to whatever that branch needs. The branches yield certificate lists,
 * an inflated view, credential errors sent to a callback, a saved-state view model, executor
 * tasks, a 96-bit BigInteger, serial descriptors, a checked preferences file and a DataStore
 * adapter. Branches that return Unit act only by side effect. Pairing a kind with an owner of the
 * wrong type throws ClassCastException.
 */
package app.security

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.SavedStateHandleSupport
import androidx.lifecycle.ViewModelStoreOwner
import builders.DescriptorBuilder
import callbacks.ResultCallback
import credential.CredentialUnsupportedException
import credential.UnsupportedDeviceException
import entries.Entry
import files.FileProvider
import java.io.File
import java.math.BigInteger
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.serialization.descriptors.PolymorphicKind.OPEN as OpenKind
import kotlinx.serialization.descriptors.StructureKind.OBJECT as ObjectKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import numbers.Triple
import plugin.ClassSerialBuilder
import plugin.DescriptorUtils
import prefs.DataStoreAdapter
import runnables.TaskRunnable
import schema.BuiltDescriptor
import schema.KClassDescriptor
import serializers.KClassHolder
import store.FileRegistry
import store.ValueStore
import views.ContextHolder
import work.ExecutorHolder

/** Produces one of several lazily computed values, chosen by [kind], from [owner]. */
class LazyFactory(val kind: Int, val owner: Any?) : Function0<Any> {

    /**
     * Kind 15 matches no explicit case, so instances made here always take the default branch,
     * which invokes the block.
     */
    constructor(block: Function0<*>) : this(15, block)

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // The !! throws when the connection has no certificate source, and any certificate
                // that is not X509 makes the map throw.
                val localList = (owner as SecureConnection).source!!.certificates()
                return localList.map { it as X509Certificate }
            }
            // With a null root the view has no parent, and the cast requires the layout's root to
            // be a ViewGroup.
            1 -> return View.inflate((owner as ContextHolder).context, 2131558516, null) as ViewGroup
            // Kinds 2 and 3 both report missing credential manager support, but with different
            // exception types; only kind 2 also passes a type string.
            2 -> {
                (owner as ResultCallback).onError(
                    CredentialUnsupportedException(
                        "androidx.credentials.TYPE_CLEAR_CREDENTIAL_UNSUPPORTED_EXCEPTION",
                        "Your device doesn't support credential manager"
                    )
                )
                return Unit
            }
            3 -> {
                (owner as ResultCallback).onError(
                    UnsupportedDeviceException("Your device doesn't support credential manager")
                )
                return Unit
            }
            4 -> return SavedStateHandleSupport.getSavedStateHandlesVM(owner as ViewModelStoreOwner)
            // Kinds 5 and 7 both post the holder to its own executor and differ only in the code
            // given to TaskRunnable.
            5 -> {
                (owner as ExecutorHolder).executor().execute(
                    TaskRunnable(
                        27,
                        owner as ExecutorHolder
                    )
                )
                return Unit
            }
            6 -> {
                // For example, high 1, middle 0 and low 2 give 2^64 + 2 = 18446744073709551618.
                val triple = owner as Triple
                // Each part is shifted 32 bits above the one that follows it.
                return BigInteger.valueOf(triple.high).shiftLeft(32)
                    .or(BigInteger.valueOf(triple.middle)).shiftLeft(32)
                    .or(BigInteger.valueOf(triple.low))
            }
            7 -> {
                (owner as ExecutorHolder).executor().execute(
                    TaskRunnable(
                        28,
                        owner as ExecutorHolder
                    )
                )
                return Unit
            }
            8 -> {
                // Removal is keyed by absolute path and done while holding FileRegistry.lock.
                synchronized(FileRegistry.lock) {
                    FileRegistry.activeFiles.remove((owner as File).absolutePath)
                }
                return Unit
            }
            // DescriptorBuilder fills the open polymorphic descriptor, which is then paired with
            // the holder's KClass.
            9 -> return KClassDescriptor(
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic",
                    OpenKind,
                    *emptyArray(),
                    builder = DescriptorBuilder(
                        5,
                        owner as KClassHolder
                    )
                ),
                (owner as KClassHolder).kClass
            )
            // Only the first entry is used, and an empty list throws IndexOutOfBoundsException.
            10 -> return ((owner as ArrayList<Entry>)[0]).value()
            11 -> return DescriptorUtils.elementsOf(
                owner as BuiltDescriptor,
                (owner as BuiltDescriptor).extra
            )
            12 -> {
                val toPreferencesPbFile = (owner as FileProvider).invoke() as File
                // The "" default means a name without a dot also fails: "settings.preferences_pb"
                // passes, while "settings.pb" and "settings" throw.
                val preferencesFileExtensionCheck =
                    toPreferencesPbFile.name.substringAfterLast('.', "") != "preferences_pb"
                if (preferencesFileExtensionCheck) {
                    throw IllegalStateException(
                        "File extension for file: $toPreferencesPbFile does not match required extension for Preferences file: preferences_pb"
                    )
                } else {
                    // The absolute form resolves a relative path against the working directory.
                    return toPreferencesPbFile.absoluteFile
                }
            }
            // Builds an object-kind descriptor named kotlin.Unit, whose contents DescriptorBuilder
            // sets.
            13 -> return buildSerialDescriptor(
                "kotlin.Unit",
                ObjectKind,
                *emptyArray(),
                builder = DescriptorBuilder(
                    7,
                    owner as ClassSerialBuilder
                )
            )
            14 -> return DataStoreAdapter(owner as ValueStore)
            else -> {
                // An unverified peer yields no certificates instead of failing.
                return try {
                    (owner as Function0<*>).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    // Only SSLPeerUnverifiedException is caught; other exceptions, and a result
                    // that is not a List, still propagate.
                    emptyList<Certificate>()
                }
            }
        }
    }
}
