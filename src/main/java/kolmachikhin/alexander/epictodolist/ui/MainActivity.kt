/*
 * Starts the app with an empty FrameLayout as its content. It then publishes that layout, a Core
 * that wraps the application context, and the activity itself through static fields that other
 * code reads.
 */
package kolmachikhin.alexander.epictodolist.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The app's start. The helpers read the running activity, its core and its root layout from the
 * fields below, so they are set before anything else runs.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        rootLayout = root
        // Core resolves strings through the application context, not this activity, so string
        // lookups do not depend on this activity instance.
        core = Core(App(applicationContext))
        instance = this
    }

    companion object {
        @JvmField
        var rootLayout: ViewGroup? = null

        @JvmField
        var core: Core? = null

        @JvmField
        var instance: Context? = null
    }
}

class App(@JvmField val context: Context)

class Core(@JvmField val app: App) {
    fun getString(resId: Int): String = app.context.getString(resId)
}
