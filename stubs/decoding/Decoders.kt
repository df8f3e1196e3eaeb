// Stand-in for the serialization library's Decoder and CompositeDecoder: the calls TaggedDecoder makes and overrides.
package decoding

import descriptors.SerialDescriptor
import generated.GeneratedDescriptor
import serialization.DeserializationStrategy

interface Decoder {
    fun decodeLong(): Long
    fun decodeByte(): Byte
    fun decodeShort(): Short
    fun decodeInt(): Int
    fun decodeFloat(): Float
    fun decodeDouble(): Double
    fun decodeString(): String
    fun decodeBoolean(): Boolean
    fun decodeChar(): Char
    fun decodeEnum(enumDescriptor: SerialDescriptor): Int
    fun decodeInline(descriptor: SerialDescriptor): Decoder
    fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder
    fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T
}

interface CompositeDecoder {
    /**
     * This is abstract here, while kotlinx.serialization gives it a default body that returns
     * false.
     */
    fun decodeSequentially(): Boolean
    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double
    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
    /**
     * These element calls take GeneratedDescriptor here, while kotlinx.serialization takes any
     * SerialDescriptor.
     */
    fun decodeFloatElement(descriptor: GeneratedDescriptor, index: Int): Float
    fun decodeCharElement(descriptor: GeneratedDescriptor, index: Int): Char
    fun decodeShortElement(descriptor: GeneratedDescriptor, index: Int): Short
    fun decodeByteElement(descriptor: GeneratedDescriptor, index: Int): Byte
    fun decodeInlineElement(descriptor: GeneratedDescriptor, index: Int): Decoder
    fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T
    fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T?
    fun endStructure(descriptor: SerialDescriptor)
}
