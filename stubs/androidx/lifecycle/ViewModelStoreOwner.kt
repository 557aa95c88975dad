// Stand-in for androidx.lifecycle's view-model owner (AAR-only): keeps view models by key.
package androidx.lifecycle

/**
 * This is an open class with a plain map, while the library's ViewModelStoreOwner is an interface
 * that exposes a ViewModelStore.
 */
open class ViewModelStoreOwner {
    val viewModels = HashMap<String, Any>()
}
