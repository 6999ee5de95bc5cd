/*
 * Stand-in for the obfuscated pull-to-refresh library's refresh layout (the class that the app's
 * com.elbetra.app.util.views.RefreshView extends), written from the app's calls on RefreshView:
 *   setOnRefreshListener      the refresh listener, told onRefresh(layout) when a pull at the top is
 *                             released,
 *   setOnLoadMoreListener     the load-more listener, told onLoadMore(layout) when a pull at the end
 *                             is released,
 *   finishRefresh()           finish refreshing (SignSettingActivity, 500 ms after the pull),
 *   finishLoadMore()          finish loading more (SignSettingActivity, 2 s after the pull),
 *   finishRefreshAndLoadMore() finish whichever is running (every list screen, once its page arrived),
 *   setEnableLoadMore(boolean) load-more on/off: false on the last page ("Load-more is turned off once
 *                             the server reports no further pages"), true while more pages follow,
 *   setEnablePureScrollMode() pure scroll: screens without listeners (AboutActivity, WithdrawActivity,
 *                             MeFragment) let the content be pulled elastically past its ends; it
 *                             springs back and never refreshes or loads.
 * Children in XML order: 3 = header, content, footer; 2 = header, content; 1 = content. The header
 * sits above the content and the footer below it, outside the layout's bounds, so they show only while
 * pulled, refreshing or loading. A downward drag while the content cannot scroll up
 * (canScrollVertically(-1) false) moves everything down; released beyond the threshold (the header's
 * height, at least 60 dp) it starts refreshing: the header stays shown and the refresh listener is
 * called. An upward drag while the content cannot scroll down, with load-more enabled, likewise starts
 * loading: the footer stays shown and the load-more listener is called. Subclasses follow the state
 * through onStateChanged.
 */
package com.a.a.a;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnLoadMoreListener;
import com.a.a.a.listener.OnRefreshListener;

public class PullLayout extends ViewGroup implements RefreshLayout {
    public static final int STATE_IDLE = 0;
    /** A downward drag at the top is under way. */
    public static final int STATE_PULLING = 1;
    public static final int STATE_REFRESHING = 2;
    /** An upward drag at the end is under way. */
    public static final int STATE_PUSHING = 3;
    public static final int STATE_LOADING = 4;

    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int minTrigger;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean pureScroll;

    private int state = STATE_IDLE;
    /** Vertical shift of the children: positive shows the header, negative the footer. */
    private float offset;
    private ValueAnimator animator;

    private float downY;
    private float dragStartY;
    /** 1 while this layout drags downwards, -1 upwards, 0 while the children get the touches. */
    private int dragDirection;

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the refresh listener. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Sets the load-more listener. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Turns load-more on (more pages follow) or off (the last page is shown). */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Pure scroll mode: elastic pulls at both ends, no refresh and no load-more. */
    public void setEnablePureScrollMode() {
        pureScroll = true;
    }

    @Override
    public void finishRefresh() {
        if (state == STATE_REFRESHING) finish();
    }

    @Override
    public void finishLoadMore() {
        if (state == STATE_LOADING) finish();
    }

    @Override
    public void finishRefreshAndLoadMore() {
        if (state == STATE_REFRESHING || state == STATE_LOADING) finish();
    }

    /** Called on every state change; the header/footer content can follow it. */
    protected void onStateChanged(int oldState, int newState) {
    }

    private void finish() {
        setState(STATE_IDLE);
        animateTo(0);
    }

    private void setState(int newState) {
        if (newState == state) return;
        int oldState = state;
        state = newState;
        onStateChanged(oldState, newState);
    }

    private View header() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View content() {
        int n = getChildCount();
        return n == 0 ? null : getChildAt(n >= 2 ? 1 : 0);
    }

    private View footer() {
        return getChildCount() >= 3 ? getChildAt(2) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            measureChild(child, widthMeasureSpec, child == content ? heightMeasureSpec : unspecified);
        }
        int w = content == null ? 0 : content.getMeasuredWidth();
        int h = content == null ? 0 : content.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        int contentBottom = top;
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            contentBottom = content.getBottom();
        }
        View header = header();
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        View footer = footer();
        if (footer != null) {
            footer.layout(left, contentBottom, left + footer.getMeasuredWidth(), contentBottom + footer.getMeasuredHeight());
        }
        applyOffset();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    private void applyOffset() {
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).setTranslationY(offset);
        }
        View header = header();
        if (header != null) header.setVisibility(offset > 0 && !pureScroll ? VISIBLE : INVISIBLE);
        View footer = footer();
        if (footer != null) footer.setVisibility(offset < 0 && !pureScroll ? VISIBLE : INVISIBLE);
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int height(View v) {
        return v == null ? 0 : v.getMeasuredHeight();
    }

    private boolean canPullDown(View content) {
        return state == STATE_IDLE && !content.canScrollVertically(-1)
                && (pureScroll || refreshListener != null);
    }

    private boolean canPullUp(View content) {
        return state == STATE_IDLE && !content.canScrollVertically(1)
                && (pureScroll || (loadMoreEnabled && loadMoreListener != null));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (!isEnabled() || content == null) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && canPullDown(content)) {
                        startDrag(1, ev);
                    } else if (dy < -touchSlop && canPullUp(content)) {
                        startDrag(-1, ev);
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    release();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return dragDirection != 0 || super.dispatchTouchEvent(ev);
        }
    }

    private void startDrag(int direction, MotionEvent ev) {
        dragDirection = direction;
        dragStartY = ev.getY();
        if (animator != null) animator.cancel();
        // The children lose the gesture from here on.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setState(direction > 0 ? STATE_PULLING : STATE_PUSHING);
    }

    private void drag(float y) {
        float max = 2.5f * Math.max(minTrigger, Math.max(height(header()), height(footer())));
        float d = (y - dragStartY) * DRAG_RATE;
        if (dragDirection > 0) {
            d = Math.max(0, Math.min(d, max));
        } else {
            d = Math.min(0, Math.max(d, -max));
        }
        setOffset(d);
    }

    private void release() {
        if (state == STATE_PULLING) {
            int headerHeight = height(header());
            if (!pureScroll && refreshListener != null && offset >= Math.max(headerHeight, minTrigger)) {
                setState(STATE_REFRESHING);
                animateTo(headerHeight);
                refreshListener.onRefresh(this);
                return;
            }
        } else if (state == STATE_PUSHING) {
            int footerHeight = height(footer());
            if (!pureScroll && loadMoreEnabled && loadMoreListener != null && -offset >= Math.max(footerHeight, minTrigger)) {
                setState(STATE_LOADING);
                animateTo(-footerHeight);
                loadMoreListener.onLoadMore(this);
                return;
            }
        }
        setState(STATE_IDLE);
        animateTo(0);
    }
}
