package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the XRefreshView library (com.andview.refreshview), which no registry here serves.
 * A vertical container that keeps the enable flags and the listener: a drag down past 60dp while
 * its content is at the top starts a refresh (onRelease, onRefresh(), onRefresh(true)); a drag up
 * past 60dp while the content is at the bottom starts a load (onLoadMore(false)). Each stays on
 * until stopRefresh / stopLoadMore. No header or footer is drawn.
 */
public class XRefreshView extends LinearLayout {
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private XRefreshViewListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final float pullDistance;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /**
     * 结束刷新
     */
    public void stopRefresh(boolean success) {
        // The success flag is ignored here and only the refreshing flag is cleared, whereas
        // XRefreshView uses it to show the refresh as succeeded or failed before it hides the
        // header.
        refreshing = false;
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore(boolean hideFooter) {
        // hideFooter is ignored here, whereas in XRefreshView it decides whether the footer is
        // hidden once loading ends.
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                dragging = (dy > touchSlop && pullRefreshEnable && !contentCanScroll(-1))
                        || (-dy > touchSlop && pullLoadEnable && !contentCanScroll(1));
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && pullRefreshEnable && listener != null) {
                    listener.onHeaderMove(dy / pullDistance, (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (listener == null) {
                    return true;
                }
                if (dy >= pullDistance && pullRefreshEnable && !refreshing && !contentCanScroll(-1)) {
                    refreshing = true;
                    listener.onRelease(dy);
                    listener.onRefresh();
                    listener.onRefresh(true);
                } else if (-dy >= pullDistance && pullLoadEnable && !loadingMore && !contentCanScroll(1)) {
                    loadingMore = true;
                    listener.onRelease(dy);
                    listener.onLoadMore(false);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 内容能否再往上（-1）或往下（1）滚动
     */
    private boolean contentCanScroll(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }
}
