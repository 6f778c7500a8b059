// Small replacement for the RefreshActionItem library (not served by a registry): a menu item's
// action view that shows an indeterminate progress wheel while progress is on.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class RefreshActionItem extends FrameLayout {
    private final ProgressBar progress;
    private MenuItem menuItem;
    private ProgressIndicatorType type = ProgressIndicatorType.WHEEL;

    public RefreshActionItem(Context context) {
        this(context, null);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress);
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressIndicatorType(ProgressIndicatorType type) {
        this.type = type;
        progress.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE || type == ProgressIndicatorType.WHEEL);
    }
}
