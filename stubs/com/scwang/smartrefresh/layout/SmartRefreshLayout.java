// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout around the content: pulling down at the top calls onRefresh; scrolling the
 * RecyclerView inside to its end, or pulling up when nothing is left to scroll, calls onLoadMore.
 * A spinner shows until finishRefresh() / finishLoadMore().
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up, 0 none
    private RecyclerView list;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && !rv.canScrollVertically(1)) startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        threshold = 64 * density;
        header = indicator(context, Gravity.TOP, density);
        footer = indicator(context, Gravity.BOTTOM, density);
    }

    private ProgressBar indicator(Context context, int gravity, float density) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(GONE);
        bar.setElevation(8 * density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gravity | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = lp.bottomMargin = (int) (8 * density);
        addView(bar, lp);
        return bar;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
        return this;
    }

    private void startRefresh() {
        if (refreshing || refreshListener == null) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (loading || refreshing || loadMoreListener == null) return;
        loading = true;
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        list = findList(this);
        if (list != null) list.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (list != null) list.removeOnScrollListener(scrollListener);
        list = null;
        super.onDetachedFromWindow();
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) return true;
        }
        return list != null && list.canScrollVertically(direction);
    }

    /** Decides whether a vertical move starts a pull gesture; returns true when it does. */
    private boolean track(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - downY;
                if (pull == 0 && dy > touchSlop && refreshListener != null && !refreshing && !canScroll(-1)) {
                    pull = 1;
                    header.setVisibility(VISIBLE);
                } else if (pull == 0 && dy < -touchSlop && loadMoreListener != null && !loading && !canScroll(1)) {
                    pull = -1;
                    footer.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    /**
     * During a pull only a spinner appears and the content never follows the finger, unlike
     * SmartRefreshLayout, which drags the content and its header along with the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean far = action == MotionEvent.ACTION_UP && (e.getY() - downY) * pull > threshold;
            if (pull == 1) {
                if (far) startRefresh(); else if (!refreshing) header.setVisibility(GONE);
            } else if (pull == -1) {
                if (far) startLoadMore(); else if (!loading) footer.setVisibility(GONE);
            }
            pull = 0;
        }
        return true;
    }
}
