/*
 * Draws a list of items as a vertical wheel whose position is a float scrollY in pixels, with item
 * i centred when scrollY equals i * itemHeight. Dragging moves scrollY directly. On release the
 * nearest item, or the item where a fling would stop, becomes the target of a 300 ms Scroller
 * animation that computeScroll advances each frame. settle snaps to a whole item and notifies the
 * listener only when the selected index changes; a move without animation changes the selection
 * silently.
 */
package com.priberio.lxwparent.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.priberio.lxwparent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling it, it settles on one item and reports that item
 * to its OnItemSelectedListener. Items come from setData or the attribute wheel_data (a string array).
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * A raw list, so any objects can be shown; each is drawn with String.valueOf.
     */
    private List data = new ArrayList();
    private int selectedPosition;
    private int visibleItemCount = 5;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels, set to twice the text size.
     */
    private int itemHeight;
    /**
     * Pixels scrolled from item 0, kept between 0 and (size - 1) * itemHeight while dragging.
     */
    private float scrollY;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int minFling;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
            int dataId = a.getResourceId(R.styleable.WheelPicker_wheel_data, 0);
            // wheel_data replaces the empty default list with the array's strings.
            if (dataId != 0) data = new ArrayList<>(Arrays.asList(getResources().getStringArray(dataId)));
            selectedPosition = a.getInt(R.styleable.WheelPicker_wheel_selected_item_position, 0);
            visibleItemCount = a.getInt(R.styleable.WheelPicker_wheel_visible_item_count, visibleItemCount);
            textSize = a.getDimension(R.styleable.WheelPicker_wheel_item_text_size, textSize);
            itemTextColor = a.getColor(R.styleable.WheelPicker_wheel_item_text_color, itemTextColor);
            selectedItemTextColor = a.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, selectedItemTextColor);
            a.recycle();
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // E.g. 18 sp at scaled density 2 gives 36 px text and 72 px rows.
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // The attribute may ask for a position past the data, so it is clamped before scrollY is
        // derived from it.
        selectedPosition = clamp(selectedPosition);
        scrollY = selectedPosition * itemHeight;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        // Keeps the old index if it is still in range, otherwise uses the last item (0 for empty
        // data), and shows it without notifying the listener.
        setSelectedItemPosition(selectedPosition, false);
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    /** Moves the wheel to position (kept within the items); animated moves report the item when they settle. */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = clamp(position);
        // Stops any running fling or snap so it cannot fight the new position.
        scroller.forceFinished(true);
        if (animated) {
            // The animated path leaves selectedPosition alone; settle updates it and notifies the
            // listener once the scroller finishes.
            scroller.startScroll(0, (int) scrollY, 0, (int) (position * itemHeight - scrollY), 300);
            postInvalidateOnAnimation();
        } else {
            selectedPosition = position;
            scrollY = position * itemHeight;
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        if (data.isEmpty()) return 0;
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItemCount rows plus padding, e.g. 5 rows of 72 px, unless the
        // parent fixes the height.
        int height = resolveSize(itemHeight * visibleItemCount + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Includes one extra row past each edge so partly visible items are drawn; e.g. scrollY
        // 300 with 72 px rows and 5 visible gives first = 4 - 2 - 1 = 1 and last = 8.
        int first = (int) Math.floor(scrollY / itemHeight) - visibleItemCount / 2 - 1;
        int last = first + visibleItemCount + 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // drawText takes a baseline, so this offset puts the text's vertical centre on y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = Math.max(0, first); i <= Math.min(data.size() - 1, last); i++) {
            // Item i's centre on screen; it lies on the centre line when scrollY is i *
            // itemHeight.
            float y = centerY + i * itemHeight - scrollY;
            // Only an item within half a row of the centre gets the selected colour.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(i)), x, y + baseline, paint);
        }
        paint.setColor(itemTextColor);
        // Two lines one row apart mark the selection band around the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises scrollY, clamped so the wheel cannot pass the first
                // or last item.
                scrollY = Math.max(0, Math.min(scrollY + lastTouchY - event.getY(), (data.size() - 1) * itemHeight));
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; the tracker is released after each gesture and
                // obtained again on the next touch.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int target;
                if (Math.abs(velocity) > minFling) {
                    // The fling only computes where the wheel would stop: it is cancelled at once,
                    // and that end point becomes the target of the 300 ms animation. The velocity
                    // is negated because a downward flick should move toward earlier items.
                    scroller.fling(0, (int) scrollY, 0, (int) -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                    // E.g. a fling ending at 500 px with 72 px rows rounds to item 7.
                    target = Math.round((float) scroller.getFinalY() / itemHeight);
                    scroller.forceFinished(true);
                } else {
                    target = Math.round(scrollY / itemHeight);
                }
                setSelectedItemPosition(target, true);
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, scrollY follows it each frame, and the last frame calls settle.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            postInvalidateOnAnimation();
            if (scroller.isFinished()) settle();
        } else if (scroller.isFinished() && scrollY != selectedPosition * itemHeight && velocityTracker == null) {
            settle();
        }
    }

    private void settle() {
        // Rounds to the nearest row and clamps; e.g. scrollY 250 with 72 px rows gives item 3 and
        // snaps scrollY to 216.
        int position = clamp(Math.round(scrollY / itemHeight));
        scrollY = position * itemHeight;
        invalidate();
        // The listener fires only on a real change, so settling back onto the same item is silent.
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) listener.onItemSelected(this, data.get(position), position);
        }
    }
}
