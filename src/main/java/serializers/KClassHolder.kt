/*
 * Holds a KClass; DescriptorBuilder reads its simple name.
 */
package serializers

import kotlin.reflect.KClass

class KClassHolder(val kClass: KClass<*>)
