// Stand-in for the crash reporter's app settings: the clock that settings expire by.
package appconfig

open class AppSettings {
    open fun currentTimeMillis() = System.currentTimeMillis()
}
