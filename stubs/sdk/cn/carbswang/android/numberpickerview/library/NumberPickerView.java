/* Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview), which is not served here:
 * a small working replacement with only the members the app calls. */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker over a list of texts: dragging moves it one row per row height, and when the
 * finger lifts it rests on the nearest row and reports the old and new row index.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_COUNT = 3;
    private String[] displayedValues = new String[0];
    private int value;
    private float offsetY;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        rowHeight = textSize * 2.5f;
    }

    /** Shows these texts and moves to the first one. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values == null ? new String[0] : values;
        value = 0;
        offsetY = 0;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * SHOWN_COUNT), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < displayedValues.length; i++) {
            float y = centerY + (i - value) * rowHeight + offsetY;
            if (y < -rowHeight || y > getHeight() + rowHeight) continue;
            paint.setColor(i == value && offsetY == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(displayedValues[i], getWidth() / 2f, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (displayedValues.length == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY = event.getY() - downY;
                invalidate();
                break;
            // The row is settled here, at once, from the drag alone: with rowHeight 40 and a drag
            // of -100 from value 1, round(-2.5) is -2, so the value goes to 3 (clamped to the
            // list). Speed is ignored, so there is no fling and no settling scroll, while the
            // library's picker flings by the finger's speed and scrolls to its row before it
            // reports.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int newValue = Math.max(0, Math.min(displayedValues.length - 1, value - Math.round(offsetY / rowHeight)));
                offsetY = 0;
                int oldValue = value;
                value = newValue;
                invalidate();
                if (newValue != oldValue && listener != null) listener.onValueChange(this, oldValue, newValue);
                break;
        }
        return true;
    }
}
