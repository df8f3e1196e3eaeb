// Stand-in for the libraries' completion and bundle callbacks.
package events

import android.os.Bundle

interface CompletionCallback {
    fun signal()
}

interface BundleConsumer {
    fun forwardBundle(bundle: Bundle?)
}
