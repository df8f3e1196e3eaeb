// Stand-in for AppCompat's delegate: the fields that its window insets listener reads and writes.
package androidx.appcompat.app;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class AppCompatDelegateImpl {
    /** The action mode bar, whose margins follow the top inset. */
    public View mActionModeView;
    public Rect mTempRect1;
    public Rect mTempRect2;
    public ViewGroup mSubDecor;
    public View mStatusGuard;
    public Context mContext;
    /** Keep the top inset under the guard. */
    public boolean mOverlayActionMode;
}
