/* Stand-in for the PatternLocker library (com.github.ihsg.patternlocker), which is not served here:
 * a small working replacement with only the members the app calls. */
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells the user links with one stroke. Lifting the finger reports the hit cell
 * indexes (0..8, row by row) through onComplete; one second later the grid clears (onClear).
 */
public class PatternLockerView extends View {
    private static final long FREEZE_MS = 1000;
    private final List<CellBean> cells = new ArrayList<>();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private INormalCellView normalCellView;
    private IHitCellView hitCellView;
    private OnPatternChangedListener listener;
    private boolean isError;
    private float fingerX, fingerY;
    private boolean drawing;
    private final Runnable clearTask = this::clearHitState;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes are not read here: colours, line width and the 1000 ms freeze are
        // fixed, whereas the library reads them from the view's XML attributes.
        float density = getResources().getDisplayMetrics().density;
        DefaultStyleDecorator decorator = new DefaultStyleDecorator(
                Color.parseColor("#2196F3"), Color.WHITE, Color.parseColor("#3F51B5"), Color.parseColor("#F44336"), 1 * density);
        normalCellView = new DefaultLockerNormalCellView(decorator);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    public INormalCellView getNormalCellView() {
        return normalCellView;
    }

    public void setHitCellView(IHitCellView hitCellView) {
        this.hitCellView = hitCellView;
        invalidate();
    }

    public void setOnPatternChangedListener(OnPatternChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the current pattern as wrong (true) or right (false). */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    public void clearHitState() {
        removeCallbacks(clearTask);
        hitIndexList.clear();
        for (CellBean cell : cells) cell.isHit = false;
        isError = false;
        invalidate();
        if (listener != null) listener.onClear(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells.clear();
        float step = Math.min(w, h) / 3f;
        for (int i = 0; i < 9; i++) {
            cells.add(new CellBean(i, step * (i % 3) + step / 2, step * (i / 3) + step / 2, step / 3));
        }
        for (int index : hitIndexList) cells.get(index).isHit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DefaultStyleDecorator style = normalCellView instanceof DefaultLockerNormalCellView
                ? ((DefaultLockerNormalCellView) normalCellView).getStyleDecorator() : null;
        if (style != null) linePaint.setColor(isError ? style.getErrorColor() : style.getHitColor());
        for (int i = 1; i < hitIndexList.size(); i++) {
            CellBean a = cells.get(hitIndexList.get(i - 1)), b = cells.get(hitIndexList.get(i));
            canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), linePaint);
        }
        if (drawing && !hitIndexList.isEmpty()) {
            CellBean last = cells.get(hitIndexList.get(hitIndexList.size() - 1));
            canvas.drawLine(last.getX(), last.getY(), fingerX, fingerY, linePaint);
        }
        for (CellBean cell : cells) {
            // Without a hit painter, hit cells are drawn like normal cells here; the library
            // installs its own default hit painter.
            if (cell.isHit && hitCellView != null) hitCellView.draw(canvas, cell, isError);
            else normalCellView.draw(canvas, cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cells.isEmpty()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitIndexList.isEmpty()) clearHitState();
                drawing = true;
                if (listener != null) listener.onStart(this);
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                hit();
                if (!hitIndexList.isEmpty()) {
                    if (listener != null) listener.onComplete(this, new ArrayList<>(hitIndexList));
                    postDelayed(clearTask, FREEZE_MS);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void hit() {
        for (CellBean cell : cells) {
            if (!cell.isHit && cell.contains(fingerX, fingerY)) {
                cell.isHit = true;
                hitIndexList.add(cell.getId());
                if (listener != null) listener.onChange(this, new ArrayList<>(hitIndexList));
            }
        }
    }
}
