/*
 * Lists a descriptor's element descriptors by index, then the extras, e.g. two elements plus one
 * extra give three in that order.
 */
package plugin

import kotlinx.serialization.descriptors.SerialDescriptor

object DescriptorUtils {

    /** The element descriptors of [descriptor] followed by [extra]. */
    fun elementsOf(descriptor: SerialDescriptor, extra: List<SerialDescriptor>) =
        List(descriptor.elementsCount) { descriptor.getElementDescriptor(it) } + extra
}
