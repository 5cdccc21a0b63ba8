/*
 * Lays out up to nine image views in a grid of equal square cells, created and filled through a
 * NineGridImageViewAdapter. setImagesData rebuilds the children, so setAdapter must come first:
 * without an adapter the data is kept but nothing is shown. Measuring and layout both take the
 * column count from the number of children.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in a square grid (two columns for up to four images, else three), each shown
 * by the adapter; the grid is as tall as its rows.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX = 9;
    private NineGridImageViewAdapter<T> adapter;
    private final List<T> images = new ArrayList<>();
    /**
     * The space between cells in pixels (2 dp), used both across and down.
     */
    private final int gap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        images.clear();
        // Items after the ninth are dropped, and null data leaves the grid empty.
        if (data != null) images.addAll(data.subList(0, Math.min(MAX, data.size())));
        removeAllViews();
        if (adapter == null) return;
        for (T item : images) {
            ImageView imageView = adapter.generateImageView(getContext());
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, item);
        }
        requestLayout();
    }

    private int columns() {
        return getChildCount() <= 4 ? 2 : 3;
    }

    private int rows() {
        return (getChildCount() + columns() - 1) / columns();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells share the width left after padding and gaps; e.g. at density 1, 300 px wide with
        // five images gives three columns and (300 - 4) / 3 = 98 px cells.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (columns() - 1)) / columns());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Rows of cells plus the gaps between rows; five images make two rows, 2 * 98 + 2 = 198
        // px.
        int height = rows() * cell + Math.max(0, rows() - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child was measured as a square cell, so its width is the cell size; child i
            // goes to column i % columns and row i / columns.
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
