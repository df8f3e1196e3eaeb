// Stand-in for AppCompat's delegate: the fields that its window insets listener reads and writes.
package androidx.appcompat.app;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class AppCompatDelegateImpl {
    /** The bar view whose margins follow the top inset. */
    public View w;
    public Rect s0;
    public Rect t0_3;
    /** The sub-decor. */
    public ViewGroup C_3;
    /** The status guard. */
    public View E;
    public Context l;
    /** Keep the top inset under the guard. */
    public boolean J;
}
