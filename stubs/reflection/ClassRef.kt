// Stand-in for the serialization library's class reference type.
package reflection

interface ClassRef
