/*
 * Spaces the cells of a grid RecyclerView by splitting mSpace across its columns, so every column
 * ends up the same width. The layout manager must be a GridLayoutManager, because of the cast, and
 * the adapter must not be null.
 */
package com.priberio.lxwparent.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 为网格布局的RecyclerView添加item的间距。
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration 
{
    public int mSpace = 10;
    public boolean mIncludeEdge = true;

    public GridItemDecoration(int space)
    {
        mSpace = space;
    }

    public GridItemDecoration(int space, boolean includeEdge)
    {
        mSpace = space;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int count = parent.getAdapter().getItemCount();

        int pos = parent.getChildLayoutPosition(view);
        // Taking the column as pos % spanCount holds only when each item takes one span.
        int column = pos % spanCount;
        int row = (count-1)/spanCount;
        int curRow = pos/spanCount;
        if (mIncludeEdge)
        {
            // Example with 3 columns and 30 px: column 0 gets 30 left and 10 right, column 1 gets
            // 20 and 20, column 2 gets 10 and 30, so the outer edges and every inner gap are all
            // 30.
            outRect.left = mSpace - column * mSpace / spanCount;
            outRect.right = (column + 1) * mSpace / spanCount;

            // row is the index of the last row; only that row goes without a bottom gap.
            if (curRow != row)
            {
                outRect.bottom = mSpace;
            }
        }
        else
        {
            // With the same numbers and no edges, the columns get 0/20, 10/10 and 20/0: inner gaps
            // of 30 and no outer margin. Every row but the first gets a top gap.
            outRect.left = column * mSpace / spanCount;
            outRect.right = mSpace - (column + 1) * mSpace / spanCount;

            if (pos >= spanCount)
            {
                outRect.top = mSpace;
            }

        }
    }
}
