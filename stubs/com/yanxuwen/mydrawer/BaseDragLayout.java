// Stand-in for the MyDrawer library (not served here): only the members the app calls.
package com.yanxuwen.mydrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A FrameLayout whose last child (when it has two or more) is a drawer panel: hidden at first,
 * slid in by open() and out by close() or by a tap outside it. The listener hears true on open
 * and false on close.
 */
public class BaseDragLayout extends FrameLayout {
    public interface OnDragViewStatusListener {
        void onDragViewStatus(boolean isOpen);
    }

    private OnDragViewStatusListener listener;
    private RecyclerView recyclerView;
    private boolean opened;

    public BaseDragLayout(Context context) {
        super(context);
    }

    public BaseDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragViewStatusListener(OnDragViewStatusListener listener) {
        this.listener = listener;
    }

    /** The list inside the drawer; it is stopped when the drawer closes. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = panel();
        if (panel != null) panel.setVisibility(GONE);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /** How far the panel moves to leave the screen: towards the side it is laid out on. */
    private float offscreen(View panel) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) panel.getLayoutParams()).gravity, getLayoutDirection());
        float distance = Math.max(getWidth(), panel.getWidth());
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? -distance : distance;
    }

    public void open() {
        if (opened) return;
        opened = true;
        View panel = panel();
        if (panel != null) {
            panel.animate().cancel();
            panel.setVisibility(VISIBLE);
            panel.setTranslationX(offscreen(panel));
            panel.animate().translationX(0).setDuration(250).start();
        }
        if (listener != null) listener.onDragViewStatus(true);
    }

    public void close() {
        if (!opened) return;
        opened = false;
        if (recyclerView != null) recyclerView.stopScroll();
        final View panel = panel();
        if (panel != null) {
            panel.animate().cancel();
            panel.animate().translationX(offscreen(panel)).setDuration(250)
                    .withEndAction(() -> {
                        if (!opened) panel.setVisibility(GONE);
                    }).start();
        }
        if (listener != null) listener.onDragViewStatus(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        View panel = panel();
        if (opened && panel != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = e.getX() - panel.getTranslationX();
            float y = e.getY();
            if (x < panel.getLeft() || x > panel.getRight() || y < panel.getTop() || y > panel.getBottom()) {
                close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
