// Stand-in for the serialization library's SerialDescriptor: whether the described value may be null.
package descriptors

interface SerialDescriptor {
    /**
     * This is an abstract function here, while kotlinx.serialization has a property that defaults
     * to false.
     */
    fun isNullable(): Boolean
}
