// Stand-in for the library's session callbacks type.
package callbacks

interface SessionCallbacks
