// Stand-in for AppCompat's ViewUtils: the reflective lookup's state and the API 29 path.
package androidx.appcompat.widget;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;
import java.lang.reflect.Method;

public class ViewUtils {
    public static boolean sInitComputeFitSystemWindowsMethod;
    public static Method sComputeFitSystemWindowsMethod;

    public static class Api29Impl {
        /** The view's own inset fitting: inoutInsets gets what is left for its children. */
        public static void computeFitSystemWindows(View view, Rect inoutInsets, Rect outLocalInsets) {
            WindowInsets in = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(inoutInsets)).build();
            WindowInsets out = view.computeSystemWindowInsets(in, outLocalInsets);
            inoutInsets.set(out.getSystemWindowInsetLeft(), out.getSystemWindowInsetTop(),
                    out.getSystemWindowInsetRight(), out.getSystemWindowInsetBottom());
        }
    }
}
