/*
 * Delegates everything to original except the serial name, which gets the class's simple name
 * appended, e.g. List and String give List<String>.
 */
package schema

import kotlin.reflect.KClass
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

/** [original] tied to [kClass]. */
@OptIn(SealedSerializationApi::class)
class KClassDescriptor(original: SerialDescriptor, val kClass: KClass<*>) : SerialDescriptor by original {
    override val serialName = "${original.serialName}<${kClass.simpleName}>"
}
