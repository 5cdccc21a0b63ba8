/*
 * Places its children side by side, the first at full row width and the rest after it, and reveals
 * the rest by scrolling its content left, between 0 and the menu's total width.
 * OnSwipeItemTouchListener, added to a RecyclerView, finds the row under the finger, takes over
 * once a move is clearly sideways, drags that row and snaps it open or shut on release. It
 * remembers one open row and closes it when a touch starts anywhere else. open, close and isOpen
 * can also be called directly.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that slides left to show its menu: the first child fills the row, the other
 * children (the menu, e.g. a delete button) sit to its right. A RecyclerView drives its rows with
 * OnSwipeItemTouchListener.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Total measured width of every child after the first; it is valid only after measuring.
     */
    int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    public boolean isOpen() {
        // Any leftward scroll counts as open, a partly dragged row included.
        return getScrollX() > 0;
    }

    public void open() {
        scrollTo(menuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    void dragBy(int dx) {
        // A finger moving left (dx < 0) raises the scroll, kept within 0..menuWidth; e.g. scroll
        // 40, dx -30 and a 120 px menu give 70.
        scrollTo(Math.max(0, Math.min(menuWidth(), getScrollX() - dx)), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            // The main child gets exactly the row's width, and its height becomes the row height.
            measureChild(main, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = main.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children may be at most the row width and are given exactly the main child's
            // height.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Menu children start at x = row width, off screen until the content scrolls.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** Slides the rows of a RecyclerView: a sideways drag opens or closes a row; touching elsewhere closes the open one. */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * The row under the current gesture, or null when the touch landed elsewhere.
         */
        private SwipeItemLayout touched;
        /**
         * The row last left open, closed as soon as a new touch starts on any other spot.
         */
        private SwipeItemLayout opened;
        private float downX, downY, lastX;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // Consuming this down event keeps the tap that closes the open row from also
                    // reaching the row under the finger.
                    if (opened != null && opened != touched) {
                        opened.close();
                        opened = null;
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts only once x has moved past the touch slop and further than y,
                    // so vertical scrolling of the list still works.
                    if (touched != null && !dragging && Math.abs(e.getX() - downX) > touchSlop
                            && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        lastX = e.getX();
                        // Keeps parents of the list from taking over the sideways drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return dragging;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (touched == null || !dragging) return;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moves the row by the finger's x change since the last event.
                    touched.dragBy((int) (e.getX() - lastX));
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the row snaps at the halfway mark; e.g. with a 120 px menu a
                    // scroll of 61 px or more opens it and 60 or less closes it.
                    if (touched.getScrollX() > touched.menuWidth() / 2) {
                        touched.open();
                        opened = touched;
                    } else {
                        touched.close();
                        if (opened == touched) opened = null;
                    }
                    dragging = false;
                    break;
            }
        }

        /**
         * Left empty: requests from children do not reset the drag state.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
