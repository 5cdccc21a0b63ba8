/*
 * Spaces a RecyclerView with a 1 dp bottom gap under each item and a 12 dp top gap above one item,
 * the first entry in the session's permission list whose getIsMust value is 0. The last item gets
 * no offsets at all. Adapter positions are compared directly with indices in that session list, so
 * the adapter has to show the permissions in the same order.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.model.PermissionBean;

import app.user.AppSession;
import app.util2.DensityUtil;

import java.util.List;

public class MarginTopDecoration2 extends RecyclerView.ItemDecoration {

    public int margin;
    public int topMargin;

    public MarginTopDecoration2(Context mContext) {
        margin = DensityUtil.dpToPx(mContext, 1.0F);
        topMargin = DensityUtil.dpToPx(mContext, 12.0F);
    }

    /**
     * Returns the index of the first permission with getIsMust() == 0, or -1 when the list is null
     * or has no such entry; it rescans the session list on every call.
     */
    private int findFirstMust() {
        List<PermissionBean> mPermissions = AppSession.getInstance().getPermissions();
        if (mPermissions != null) {
            for (int i = 0; i < mPermissions.size(); i++) {
                if (mPermissions.get(i).getIsMust() == 0) {
                    return i;
                }
            }
        }
        return  -1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last item is checked first, so if it is also the first item with getIsMust 0, it
        // still gets no top gap.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0,0);
        } else {
                if (position == findFirstMust()) {
                    outRect.set(0, topMargin, 0, margin);
                }  else {
                    outRect.set(0, 0, 0, margin);
                }
        }
    }
}
