/*
 * Lets the user swipe a RecyclerView row left to reveal a fixed-width action area on its right, by
 * scrolling the row view's content. onInterceptTouchEvent watches each gesture, records the
 * touched row and the row touched before it, and claims the gesture once it turns horizontal.
 * After that, onTouchEvent drags the row and on release snaps it fully open or closed. A tap
 * outside the open action area closes an open row. mIsShown is one flag shared by whichever row
 * was last opened or closed.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DensityUtil;

public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {

    public RecyclerView mRecyclerView;
    public View mCurrentItemView;
    public View mPreItemView;//上一次点击的view
    public int mTouchSlop;//操作滑动的最小值
    public float mDownX, mDownY;//点击的x,y值
    public boolean mIsHorizontal;//是否水平滑动
    public int mScrollRange;//水平滑动的最大值
    public boolean mIsShown; //右边的View是否显示
    public ItemSlideHelper(Context context, RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        // Offsets of exactly mScrollRange mean fully open; isExpanded compares the scroll offset
        // with this value for equality.
        mScrollRange = DensityUtil.dpToPx(context, 82.0F);//操作右边按钮的宽度
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //默认不拦截
        mIsHorizontal = false;
        // Once this method returns true, RecyclerView sends the rest of the gesture to
        // onTouchEvent, so mIsHorizontal keeps the value it had when the gesture was claimed.
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();

                View childViewUnder = mRecyclerView.findChildViewUnder(mDownX, mDownY);
                if (childViewUnder != null) {
                    mPreItemView = mCurrentItemView;
                    mCurrentItemView = childViewUnder;
                }
                break;
                case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: //当手指抬起时，隐藏或者显示action view
                // A tap inside the open row's action area is left for the row's own buttons; a tap
                // anywhere else closes the row and consumes the event.
                if (isExpanded(mCurrentItemView)) {
                    if (inRigthView(mCurrentItemView, x, y)) {
                        return false;
                    }
                    hideRightView(mCurrentItemView);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                float dy = y - mDownY;
                //x轴滑动的距离不小于y轴且超过最小滑动距离时视为水平滑动，拦截事件
                if (Math.abs(dy) > Math.abs(dx)) {
                    return false;
                }
                // The touch slop filters small jitters; a move with no row under the original down
                // point is never claimed.
                mIsHorizontal = (mCurrentItemView != null && Math.abs(dx) >= mTouchSlop);
                break;
        }
        return mIsHorizontal;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: //当手指抬起时，隐藏或者显示action view
                if (mIsHorizontal) {
                    //手指的x移动的距离大于右边按钮的一半，显示按钮，否则隐藏按钮
                    if (mDownX - x > mScrollRange / 2) {
                        showRight(mCurrentItemView);
                    } else {
                        hideRightView(mCurrentItemView);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                if (mIsHorizontal) {
                    // Starting a swipe on a different row first closes the row that was open.
                    if (mIsShown && mPreItemView != mCurrentItemView) {
                        hideRightView(mPreItemView);
                    }
                    // A positive scrollTo x shifts the content left. Only leftward drags shorter
                    // than the full range are followed, so the row never overscrolls; at or past
                    // the range it stays at its last offset until release.
                    if (dx < 0 && dx > -mScrollRange) {
                        mCurrentItemView.scrollTo(((int) -dx), 0);
                    }
                } else {
                    if (mIsShown) {
                        hideRightView(mPreItemView);
                    }
                    return;
                }
                break;
        }
    }


    private void hideRightView(View view) {
        if (null!=view){
            view.scrollTo(0, 0);
            mIsShown = false;
        }
    }

    /**
     * Closes both the current and the previous row, for callers that need every row reset, such as
     * after an action is handled.
     */
    public void hideRightView() {
        //将打开的item view还原到初始位置。
        if (null != mCurrentItemView){
            mCurrentItemView.scrollTo(0, 0);
            mIsShown = false;
        }
        if (null != mPreItemView){
            mPreItemView.scrollTo(0, 0);
            mIsShown=false;
        }
    }

    private void showRight(View view) {
        if (null!=view){
            view.scrollTo(mScrollRange, 0);
            mIsShown = true;
        }
    }

    private boolean isExpanded(View view) {
        if (null != view&&view.getScrollX() == mScrollRange) {
            return true;
        }
        return false;
    }

    /**
     * The action area spans from width - scrollX to that plus mScrollRange, which is the
     * right-hand mScrollRange pixels of the row when it is fully open. For example, with a width
     * of 1080 and a range of 164 it covers 916 to 1080. The vertical bounds come from the row's
     * top and bottom in the parent.
     */
    private boolean inRigthView(View view, float x, float y) {
        if (null==view){
            return false;
        }
        //用于检测触摸的点是否在方块内
        int scrollX = view.getScrollX();
        float x1 = view.getWidth()-scrollX;
        int top = view.getTop();
        float x2 = x1+mScrollRange;
        int bottom = view.getBottom();
        RectF rectF = new RectF(x1, top, x2, bottom);

        if (rectF.contains(x,y)){
            return true;
        }
        return false;
    }


    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}
