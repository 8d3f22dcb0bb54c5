/*
 * Supplies a ListView to the pull-to-refresh layout and judges readiness from the list's scroll
 * position. An empty view is added as a sibling of the list and also handed to the list through
 * EmptyViewSetter.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its empty view is placed below the list in this layout, where the
 * list shows either the list or the empty view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
    private View emptyView;

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs)
    {
        final ListView list = new InternalListView(this, context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected final boolean isReadyForPull()
    {
        final ListView list = getRefreshableView();
        // An empty list always counts as being at its top.
        if (list.getCount() == 0)
            return true;
        final View first = list.getChildAt(0);
        // Ready only when the first row is shown and its top is not cut off; a first row at top -5
        // means the list is scrolled.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    public final void setEmptyView(View view)
    {
        // The previous empty view is removed before it is replaced, so at most one is ever
        // attached.
        if (emptyView != null)
            removeView(emptyView);
        emptyView = view;
        if (view != null)
        {
            // A view may have only one parent, so addView would throw if the view were not
            // detached first.
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup)view.getParent()).removeView(view);
            // Clickable, so a pull that starts on it reaches this layout.
            view.setClickable(true);
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        ((EmptyViewSetter)getRefreshableView()).setEmptyViewInternal(view);
    }
}
