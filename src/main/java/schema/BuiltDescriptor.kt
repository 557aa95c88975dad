package schema

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

/** A descriptor with [extra], the descriptors of its type parameters. */
@OptIn(SealedSerializationApi::class)
class BuiltDescriptor(original: SerialDescriptor, val extra: List<SerialDescriptor>) : SerialDescriptor by original
