/*
 * A TextView that resizes each compound drawable to per-side sizes read from XML attributes. When
 * start alignment is turned off, it shifts the left and right drawables vertically and the top and
 * bottom ones horizontally. Sizes are read once in the constructor. Bounds are recomputed in
 * onSizeChanged from the new view width and the current line count. They are then reapplied with
 * setCompoundDrawables, which uses the bounds already on each drawable. Drawables set after the
 * last size change keep whatever bounds they came with.
 */
package com.priberio.lxwparent.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.priberio.lxwparent.R;

public class TextViewDrawable extends AppCompatTextView {

    /**
     * A width or height of 0 means the drawable's intrinsic size is used for that side.
     */
    public int leftWidth;
    public int topWidth;
    public int rightWidth;
    public int bottomWidth;
    public int leftHeight;
    public int topHeight;
    public int rightHeight;
    public int bottomHeight;
    /**
     * When true, each drawable keeps a zero offset; when false, it gets the shifts computed in
     * setDrawableBounds.
     */
    public boolean alignStart = true;

    /**
     * Kept from onSizeChanged so the horizontal shift for the top and bottom drawables can use it.
     */
    public int viewWidth;
    public int viewHeight;
    public boolean autoSize = false;


    public TextViewDrawable(Context context) {
        this(context, null);
    }


    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // A missing size reads as 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable);
        leftWidth = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftWidth, 0);
        topWidth = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopWidth, 0);
        rightWidth = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightWidth, 0);
        bottomWidth = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomWidth, 0);
        leftHeight = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftHeight, 0);
        topHeight = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopHeight, 0);
        rightHeight = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightHeight, 0);
        bottomHeight = array.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomHeight, 0);
        alignStart = array.getBoolean(R.styleable.TextViewDrawable_drawableStartAlign, true);
        array.recycle();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Array order is left, top, right, bottom; the pos codes passed below follow that same
        // order.
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];


        if (left != null) {
            setDrawableBounds(left, 0, leftWidth, leftHeight);
        }

        if (top != null) {
            setDrawableBounds(top, 1, topWidth, topHeight);
        }

        if (right != null) {
            setDrawableBounds(right, 2, rightWidth, rightHeight);
        }

        if (bottom != null) {
            setDrawableBounds(bottom, 3, bottomWidth, bottomHeight);
        }

        // Setting the drawables again makes the view take up the bounds just assigned.
        setCompoundDrawables(left, top, right, bottom);
    }

    private void setDrawableBounds(Drawable dr, int pos, int w, int h) {
        // Each side falls back to the intrinsic size on its own, so for example a width of 24 with
        // a height of 0 uses 24 and the intrinsic height.
        if (w == 0) {
            w = dr.getIntrinsicWidth();
        }
        if (h == 0) {
            h = dr.getIntrinsicHeight();
        }
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (pos) {
            case 0:
                if (alignStart) {
                    top = 0;
                } else {
                    // This moves the drawable up by half of (lineCount − 1) line heights. For 3
                    // lines of 40 px: -3*40/2 + 40/2 = -60 + 20 = -40, one line up. With a single
                    // line the offset is 0.
                    top = -getLineCount() * getLineHeight() / 2 + getLineHeight() / 2;
                }
                bottom = h + top;
                right = w + left;
                break;
            case 1:
            case 3: // the bottom drawable is placed as the top one is
                if (alignStart) {
                    left = 0;
                } else {
                    // This moves the drawable left by half the difference between the view width
                    // and the drawable width. For a 300 px view and a 40 px drawable: -150 + 20 =
                    // -130.
                    left = -viewWidth / 2 + w / 2;
                }
                top = 0;
                right = w + left;
                bottom = h + top;
                break;
            case 2:
                if (alignStart) {
                    top = 0;
                } else {
                    // Same vertical shift as the left drawable, so left and right stay level with
                    // each other.
                    top = -getLineCount() * getLineHeight() / 2 + getLineHeight() / 2;
                }
                bottom = h + top;
                right = w + left;
                break;
        }
        // Right and bottom are the offsets plus the size, so the drawable keeps its width and
        // height wherever it is shifted.
        dr.setBounds(left, top, right, bottom);
    }
}
