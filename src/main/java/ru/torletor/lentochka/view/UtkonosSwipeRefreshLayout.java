/*
 * SwipeRefreshLayout subclass with the two standard constructors plus setView, which keeps a
 * NestedScrollView reference in the scrollview field.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class UtkonosSwipeRefreshLayout extends SwipeRefreshLayout {

    private NestedScrollView scrollview;

    public UtkonosSwipeRefreshLayout(Context context) {
        super(context);
    }

    public UtkonosSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(NestedScrollView scrollview) {
        this.scrollview = scrollview;
    }

}
