// Stand-in for androidx.lifecycle's saved-state helpers (AAR-only).
package androidx.lifecycle

object SavedStateHandleSupport {

    /**
     * The library's SavedStateHandlesVM is a ViewModel that holds the SavedStateHandles; here it
     * is an empty class.
     */
    class SavedStateHandlesVM

    /** The saved-state view model of [owner], created on first use. */
    @JvmStatic
    fun getSavedStateHandlesVM(owner: ViewModelStoreOwner) =
        owner.viewModels.getOrPut("saved_state") { SavedStateHandlesVM() }
}
