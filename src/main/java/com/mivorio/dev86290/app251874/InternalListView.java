/*
 * A ListView created for a PullToRefreshListView that forwards setEmptyView calls to its owner.
 * Because that call is redirected, setEmptyViewInternal is the route to ListView's own empty-view
 * handling. getContextMenuInfo is overridden as public so code outside the view can read the
 * context-menu info.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InternalListView extends ListView implements EmptyViewSetter {
    final PullToRefreshListView owner;

    public InternalListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.owner = owner;
    }

    @Override
    public final void setEmptyViewInternal(View emptyView) {
        super.setEmptyView(emptyView);
    }

    @Override
    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    @Override
    public final void setEmptyView(View emptyView) {
        // The empty view is managed by the owning PullToRefreshListView
        this.owner.setEmptyView(emptyView);
    }
}
