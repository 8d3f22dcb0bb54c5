/*
 * Stacks a header TextView above a child view made by the subclass, and hides the header with
 * negative top padding. Touch handling takes over a downward drag only when isReadyForPull holds,
 * and scrolls the layout by half the finger's travel. It moves through three states, whose header
 * text setState keeps in step. Releasing past the header's height with a listener set enters
 * refreshing and calls the listener; any other release animates back to zero. While refreshing,
 * every touch is consumed until onRefreshComplete.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view with a header above it that is hidden until the view, scrolled to its top, is pulled
 * down. Pulled past the header's height and released, it shows "refreshing" and calls the
 * OnRefreshListener; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /**
     * The state decides both the header text and whether a release starts a refresh.
     */
    private static final int PULL_TO_REFRESH = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2;

    private final T refreshableView;
    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private HeaderScrollAnimator animator;
    private OnRefreshListener listener;
    private int state = PULL_TO_REFRESH;
    private float initialMotionY;
    private boolean dragging;

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is 60 dp converted to pixels: at density 2.0 this gives 120 px. The same
        // value is the pull distance needed to reach the release state.
        headerHeight = Math.round(60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.pull_to_refresh_pull);
        addView(headerView, LayoutParams.MATCH_PARENT, headerHeight);
        // This runs inside the base constructor, so subclass field initializers have not run yet
        // when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The header sits above the top edge until pulled into view.
        setPadding(0, -headerHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view is at its top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView()
    {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener)
    {
        this.listener = listener;
    }

    public final void setRefreshing()
    {
        setState(REFRESHING);
        // A negative scroll moves the content down by the header's height, which shows the whole
        // header.
        smoothScrollTo(-headerHeight);
    }

    public final void onRefreshComplete()
    {
        setState(PULL_TO_REFRESH);
        smoothScrollTo(0);
    }

    final void setHeaderScroll(int y)
    {
        scrollTo(0, y);
    }

    private void smoothScrollTo(int y)
    {
        // Any running animation is stopped first, so two animators never drive the scroll at once.
        if (animator != null)
            animator.stop();
        animator = null;
        // When the layout is already at the target, no animator is created.
        if (getScrollY() != y)
        {
            animator = new HeaderScrollAnimator(this, handler, getScrollY(), y);
            handler.post(animator);
        }
    }

    private void setState(int newState)
    {
        state = newState;
        headerView.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing
                : state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
    }

    /** Starts a drag once the finger has moved down past the touch slop at the view's top. */
    private boolean startDrag(MotionEvent event)
    {
        if (!dragging && isReadyForPull() && event.getY() - initialMotionY > touchSlop)
        {
            dragging = true;
            // The origin is reset to where the drag began, so the header starts from zero instead
            // of jumping by the touch slop.
            initialMotionY = event.getY();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Consuming every event during a refresh also keeps the child view from scrolling.
        if (state == REFRESHING)
            return true;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = event.getY();
                dragging = false;
                // Returning false on down lets the children still receive taps and clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (state == REFRESHING)
            return true;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = event.getY();
                // Claims the gesture only at the top, so that later moves arrive here.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event))
                {
                    // The header follows the finger at half its speed.
                    final int scroll = Math.round(Math.min(initialMotionY - event.getY(), 0) / 2);
                    setHeaderScroll(scroll);
                    // For example, a finger 300 px below the origin gives min(-300, 0) / 2 = -150.
                    // With a 120 px header, 150 ≥ 120 selects RELEASE_TO_REFRESH. Moving upward is
                    // clamped to a scroll of 0.
                    setState(-scroll >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no drag in progress is left to the child.
                if (!dragging)
                    return false;
                dragging = false;
                // Without a listener, a release in the release state just springs back.
                if (state == RELEASE_TO_REFRESH && listener != null)
                {
                    setRefreshing();
                    listener.onRefresh();
                }
                else
                {
                    setState(PULL_TO_REFRESH);
                    smoothScrollTo(0);
                }
                return true;
        }
        return false;
    }
}
