// Stand-in for the library's carrier of a session and its data tag.
package carriers

import tags.LogTag

class TagCarrier(@JvmField val session: Session) {
    class Session(@JvmField val dataTag: LogTag)
}
