/*
 * Adds a fixed bottom gap under every RecyclerView item except the last, 14 dp by default or a
 * given number of dp, so the list ends flush.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DensityUtil;

public class MarginTopDecoration extends RecyclerView.ItemDecoration {

    public int margin;

    public MarginTopDecoration(Context mContext) {
        margin = DensityUtil.dpToPx(mContext, 14.0F);
    }

    public MarginTopDecoration(Context mContext, int interval) {
        margin = DensityUtil.dpToPx(mContext, interval);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The last item is found by adapter position against the adapter's count, so the adapter
        // must not be null when items are laid out.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0,0);
        } else {
            outRect.set(0, 0, 0, margin);
        }
    }
}
