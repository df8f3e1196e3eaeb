/*
 * Contract for a setting that validates candidate values and exposes a descriptor.
 */
package app.remoteconfig

/** A checked setting: c() tells whether a value is allowed, b() gives its descriptor. */
interface c_2 {
    fun b(): a

    fun c(value: Any?): Boolean

    class a
}
