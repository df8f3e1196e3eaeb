// Stand-in for AndroidX core's window insets helpers, handing on to android.view.WindowInsets.
package insets

import android.view.View
import android.view.WindowInsets

interface InsetsListener {
    fun applyWindowInsets(v: View, originalInsets: WindowInsetsData): WindowInsetsData
}

class WindowInsetsData(@JvmField val insets: WindowInsets) {
    fun left() = insets.systemWindowInsetLeft
    fun top() = insets.systemWindowInsetTop
    fun right() = insets.systemWindowInsetRight
    fun bottom() = insets.systemWindowInsetBottom
    fun replace(left: Int, top: Int, right: Int, bottom: Int) =
        WindowInsetsData(insets.replaceSystemWindowInsets(left, top, right, bottom))
}

object InsetsCompat {
    object ViewInsets {
        fun of(view: View): WindowInsetsData? = view.rootWindowInsets?.let(::WindowInsetsData)
    }

    fun applyInsets(view: View, insets: WindowInsetsData) = WindowInsetsData(view.onApplyWindowInsets(insets.insets))
}
