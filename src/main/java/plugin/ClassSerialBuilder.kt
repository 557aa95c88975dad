/*
 * Carries the annotations that DescriptorBuilder copies onto a descriptor.
 */
package plugin

class ClassSerialBuilder(val annotations: List<Annotation>)
