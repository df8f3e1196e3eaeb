// Stand-in for the serialization library's DeserializationStrategy and SerializationException.
package serialization

import decoding.Decoder
import descriptors.SerialDescriptor

interface DeserializationStrategy<T> {
    val descriptor: SerialDescriptor

    fun deserialize(decoder: Decoder): T
}

class SerializationException(message: String) : IllegalArgumentException(message)
