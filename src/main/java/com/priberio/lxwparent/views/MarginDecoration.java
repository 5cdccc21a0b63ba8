/*
 * Adds a fixed right-hand gap after every RecyclerView item, 14 dp by default or a given number of
 * dp.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DensityUtil;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    public int margin;

    public MarginDecoration(Context mContext) {
        margin = DensityUtil.dpToPx(mContext, 14.0F);
    }
    public MarginDecoration(Context mContext, int interval) {
        margin = DensityUtil.dpToPx(mContext, interval);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the right side is set, so this gap separates items laid out horizontally, including
        // after the last item.
        outRect.set(0, 0, margin, 0);
    }


}
