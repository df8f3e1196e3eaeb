// Stand-in for the library's lazy initializer type.
package functions

typealias InitBlock = () -> Any?
