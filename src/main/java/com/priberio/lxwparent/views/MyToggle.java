/*
 * A Switch whose touch handling is replaced: the Switch's own drag and toggle code never runs, so
 * a touch does not change the checked state here and only the registered listener reacts.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * 自定义Toggle，消费全部触摸事件，可用状态下短按时回调点击监听
 */
public class MyToggle extends Switch {
    public MyOnClickListener mMyOnClickListener;
    public long mStartClick;

    public MyToggle(Context context) {
        super(context);
    }

    public MyToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartClick = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A press counts as short when down and up are under 500 ms apart: an up 499 ms
                // after the down fires the listener, one 500 ms after does not. ACTION_CANCEL is
                // ignored.
                if (System.currentTimeMillis() - mStartClick < 500L && isEnabled()) {
                    if (mMyOnClickListener != null) {
                        mMyOnClickListener.onClickListener();
                    }
                }
                break;
        }
        // Returning true for every action keeps receiving the rest of the gesture, including
        // ACTION_UP.
        return true;
    }
    public interface  MyOnClickListener {
        void onClickListener();
    }

    /**
     * Only one listener is kept; setting null stops the callbacks.
     */
    public void setMyOnClickListener(MyOnClickListener mMyOnClickListener) {
        this.mMyOnClickListener = mMyOnClickListener;
    }
}
