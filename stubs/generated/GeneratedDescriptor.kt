// Stand-in for the serialization library's generated class descriptor: the descriptors of its elements.
package generated

import descriptors.SerialDescriptor

interface GeneratedDescriptor : SerialDescriptor {
    fun getElementDescriptor(index: Int): SerialDescriptor
}
