/*
 * Serves as the builder lambda passed to kotlinx.serialization descriptor building, and chooses
 * what to add by kind.
 */
package builders

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import plugin.ClassSerialBuilder
import serializers.KClassHolder

/** Fills a descriptor: kind 5 a polymorphic one for [owner]'s class, else an object's. */
class DescriptorBuilder(val kind: Int, val owner: Any?) : (ClassSerialDescriptorBuilder) -> Unit {

    override fun invoke(b: ClassSerialDescriptorBuilder) {
        if (kind == 5) {
            // Kind 5 adds two elements: a string named type, and a contextual value whose serial
            // name embeds the class name, e.g. Polymorphic<Foo> for class Foo.
            b.element("type", String.serializer().descriptor)
            val name = (owner as KClassHolder).kClass.simpleName
            b.element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<$name>", SerialKind.CONTEXTUAL))
        } else {
            // Other kinds add no elements; they only copy the owner's annotations onto the
            // descriptor.
            b.annotations = (owner as ClassSerialBuilder).annotations
        }
    }
}
