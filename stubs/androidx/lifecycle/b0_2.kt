// Stand-in for androidx.lifecycle's view-model owner (AAR-only, obfuscated name): keeps view models by key.
package androidx.lifecycle

open class b0_2 {
    val viewModels = HashMap<String, Any>()
}
