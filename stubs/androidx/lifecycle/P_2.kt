// Stand-in for androidx.lifecycle's saved-state helpers (AAR-only, obfuscated name).
package androidx.lifecycle

object P_2 {

    class SavedStateViewModel

    /** The saved-state view model of [owner], created on first use. */
    @JvmStatic
    fun e(owner: b0_2) = owner.viewModels.getOrPut("saved_state") { SavedStateViewModel() }
}
