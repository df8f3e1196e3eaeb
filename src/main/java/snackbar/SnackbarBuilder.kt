/*
 * Shows a transient message view. Set message and duration first; show() then inflates the view,
 * adds it and schedules its removal.
 */
package snackbar

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

/** Shows a message from a one-TextView layout at the bottom of content for duration seconds. */
class SnackbarBuilder(private val content: ViewGroup, private val layoutResId: Int) {
    var message: String = ""
    var duration = 0

    fun show() {
        val view = LayoutInflater.from(content.context).inflate(layoutResId, content, false) as TextView
        view.text = message
        content.addView(view)
        // duration counts seconds, so 3 becomes a 3000 ms delay and 0 removes the view on the next
        // looper pass.
        view.postDelayed({ content.removeView(view) }, duration * 1000L)
    }
}
