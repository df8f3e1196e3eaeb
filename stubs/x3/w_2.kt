// Stand-in for the library's link target type.
package x3

open class w_2
