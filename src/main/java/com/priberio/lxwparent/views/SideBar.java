/*
 * Splits its height into 27 equal bands, one per letter, draws each letter centred in its band and
 * highlights the one being touched. A touch maps the finger's y to a band and tells the listener
 * only when the band changes, so sliding reports each new letter once; lifting the finger clears
 * the highlight.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A vertical strip of letters A..Z and #; touching or sliding over it reports the letter under the finger. */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, or -1 when no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float single = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#2E9BFF") : Color.parseColor("#666666"));
            // The baseline sits three quarters of the way down each band; e.g. a 540 px strip has
            // 20 px bands, so "B" is drawn at y = 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, single * i + single * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Band index from y; e.g. y = 110 on a 540 px strip gives 110 / 540 * 27 = 5.5, truncated
        // to 5, which is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                // Indices past either end are ignored, so the last letter stays highlighted when
                // the finger slides off the strip.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    invalidate();
                    if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
                }
                break;
        }
        // Always consumes the touch so this view keeps getting the move and up events of the
        // gesture.
        return true;
    }
}
