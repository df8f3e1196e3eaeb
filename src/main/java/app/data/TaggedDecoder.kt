/*
 * Provides a base decoder where element reads forward to the matching plain reads, and structures
 * and inline values are read by this same instance. getStringValue is the only abstract member.
 * Most other members throw until a subclass overrides them, and the view-binding methods do
 * nothing. createWorkerInstance runs the onCreateWorker hook, then loads and constructs a worker
 * class by reflection.
 */
package app.data

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import cells.ImageCell
import cells.TextCell
import cells.ViewCell
import decoding.CompositeDecoder
import decoding.Decoder
import descriptors.SerialDescriptor
import generated.GeneratedDescriptor
import holders.Loggers
import logging.LogTags
import logging.Logger2
import reflection.ClassRef
import serialization.DeserializationStrategy
import serialization.SerializationException

abstract class TaggedDecoder : Decoder, CompositeDecoder {
    constructor()
    constructor(i: Int)

    // Not every subclass implements the members below; calling one on a subclass that
    // does not fails like a missing implementation.
    override fun decodeLongElement(descriptor : SerialDescriptor, index : Int) : Long = decodeLong()
    /**
     * The plain reads fail in two ways: decodeLong, decodeByte, decodeShort and decodeInt throw
     * AbstractMethodError, while decodeEnum, decodeFloat, decodeDouble, decodeString,
     * decodeBoolean and decodeChar call throwUntypedError, which raises a SerializationException.
     */
    override fun decodeLong() : Long = throw AbstractMethodError()
    /**
     * Because this returns true, decodeNullableSerializableElement below decodes every element
     * unless a subclass overrides this to return false.
     */
    override fun decodeSequentially() = true
    override fun <T> decodeSerializableElement(descriptor : SerialDescriptor, index : Int, deserializer : DeserializationStrategy<T>, previousValue : T?) : T = decodeSerializableValue(deserializer)
    override fun decodeFloatElement(descriptor : GeneratedDescriptor, index : Int) : Float = decodeFloat()
    override fun decodeDoubleElement(descriptor : SerialDescriptor, index : Int) : Double = decodeDouble()
    override fun decodeByte() : Byte = throw AbstractMethodError()
    override fun decodeCharElement(descriptor : GeneratedDescriptor, index : Int) : Char = decodeChar()
    override fun decodeShortElement(descriptor : GeneratedDescriptor, index : Int) : Short = decodeShort()
    override fun decodeBooleanElement(descriptor : SerialDescriptor, index : Int) : Boolean = decodeBoolean()
    override fun decodeShort() : Short = throw AbstractMethodError()
    override fun decodeEnum(enumDescriptor : SerialDescriptor) : Int = throwUntypedError()
    override fun decodeFloat() : Float = throwUntypedError()
    override fun <T : Any> decodeNullableSerializableElement(descriptor : SerialDescriptor, index : Int, deserializer : DeserializationStrategy<T?>, previousValue : T?) : T? {
        // Decodes when the target type is nullable or decoding is sequential; null is returned
        // without reading only when a subclass returns false from decodeSequentially and the
        // descriptor is not nullable.
        return if (deserializer.descriptor.isNullable() || decodeSequentially()) decodeSerializableValue(deserializer) else null
    }
    /**
     * Inline values are read by this same decoder, so the descriptor is ignored.
     */
    override fun decodeInline(descriptor : SerialDescriptor) = this
    override fun decodeDouble() : Double = throwUntypedError()
    abstract fun getStringValue() : String
    open fun resolveTags(tag: String, values: List<*>): List<*>? = throw AbstractMethodError()
    open fun isAttached(): Boolean = throw AbstractMethodError()
    open fun findViewById(id: Int): View? = throw AbstractMethodError()
    open fun setViewVisibility(state: Int): Unit = throw AbstractMethodError()
    open fun setTypeface(typeface: Typeface, style: Boolean): Unit = throw AbstractMethodError()
    open fun writeRawBytes(offset: Int, size: Int, value: ByteArray): Unit = throw AbstractMethodError()
    companion object {
        // Shared by all instances; it stays null until some caller assigns it.
        @JvmField
        var defaultFactory: Loggers.LoggerHolder? = null
    }
    override fun decodeInt(): Int = throw AbstractMethodError()

    override fun decodeStringElement(descriptor : SerialDescriptor, index : Int) : String = decodeString()
    override fun decodeIntElement(descriptor : SerialDescriptor, index : Int) : Int = decodeInt()
    /**
     * Looks up the element's own descriptor by index and passes it to decodeInline, which ignores
     * it in this class.
     */
    override fun decodeInlineElement(descriptor : GeneratedDescriptor, index : Int) = decodeInline(descriptor.getElementDescriptor(index))
    override fun decodeByteElement(descriptor : GeneratedDescriptor, index : Int) : Byte = decodeByte()

    open fun findPolymorphicDeserializer(baseClass: ClassRef, value: Any?): DeserializationStrategy<*>? = throw AbstractMethodError()

    open fun findNamedDeserializer(baseClass: ClassRef, name: String?): DeserializationStrategy<*>? = throw AbstractMethodError()

    open fun onCreateWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): Unit = throw AbstractMethodError()

    /**
     * The onCreateWorker hook runs first, so a subclass that does not override it fails with
     * AbstractMethodError before any class is loaded.
     */
    open fun createWorkerInstance(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker {
        onCreateWorker(appContext, workerClassName, workerParameters)
        lateinit var clazz: Class<out ListenableWorker>
        try {
            // asSubclass throws ClassCastException when the named class is not a ListenableWorker;
            // that error, like a missing class, is logged and rethrown.
            clazz = Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)
        } catch (t: Throwable) {
            Logger2.get().error(LogTags.TAG, "Invalid class: $workerClassName", t)
            throw t
        }

        lateinit var candidate: ListenableWorker
        try {
            // Only a constructor taking exactly Context and WorkerParameters is looked up; any
            // lookup or construction failure is logged and rethrown unchanged.
            candidate = clazz.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(appContext, workerParameters)
        } catch (t: Throwable) {
            Logger2.get().error(LogTags.TAG, "Could not instantiate $workerClassName", t)
            throw t
        }
        // Throws IllegalStateException when the new instance has already been used.
        check(!candidate.isUsed) {
            "WorkerFactory (${this::class.java.name}) returned an instance of a ListenableWorker " +
                    "($workerClassName) which has already been invoked. createWorker() must always return a " +
                    "new instance of a ListenableWorker."
        }
        return candidate
    }

    override fun decodeString(): String {
        return throwUntypedError()
    }

    /**
     * Declared as Nothing, so methods of any return type can return its call; the message names
     * the runtime subclass, for example class app.data.JsonArrayValue.
     */
    open fun throwUntypedError(): Nothing {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }
    override fun decodeBoolean(): Boolean {
        return throwUntypedError()
    }

    override fun decodeChar(): Char {
        return throwUntypedError()
    }
    /**
     * Nested structures are read by this same instance, and endStructure does nothing, so no state
     * is kept for each structure.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        return this
    }

    override fun endStructure(descriptor: SerialDescriptor) = Unit
    /**
     * Hands this decoder to the strategy, which then makes its reads through the methods above.
     */
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T {
        return deserializer.deserialize(this)
    }

    open fun bindView(view: ViewCell){}
    /**
     * Both item and section binding go to bindView, which does nothing here, so overriding
     * bindView changes all three.
     */
    open fun bindItemView(view: TextCell) = bindView(view)
    open fun bindSectionView(view: ImageCell) = bindView(view)
    open fun onAttachView(view: View){}
}
