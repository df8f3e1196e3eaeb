// Stand-in for the library's context: the settings sessions are bound to.
package appcontext

class AppContext(@JvmField val settings: Map<String, String>)
