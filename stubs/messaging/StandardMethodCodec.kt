// Stand-in for the Flutter engine's codec; in-process, values pass as they are.
package messaging

class StandardMethodCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec()
    }
}
