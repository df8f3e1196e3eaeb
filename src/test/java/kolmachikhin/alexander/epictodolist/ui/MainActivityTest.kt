/*
 * Starts MainActivity under Robolectric and checks the static fields it sets: rootLayout as the
 * content view's first child, instance as this activity, and core holding the application context.
 */
package kolmachikhin.alexander.epictodolist.ui

import android.view.ViewGroup
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsRootLayoutAndSetsFields() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertSame(MainActivity.rootLayout, content.getChildAt(0))
        assertSame(activity, MainActivity.instance)
        assertSame(activity.applicationContext, MainActivity.core!!.app.context)
    }
}
