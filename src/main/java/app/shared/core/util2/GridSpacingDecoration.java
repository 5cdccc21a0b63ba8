/*
 * Sets each grid cell's offsets from its column so that every column loses the same width, and
 * paints the spacing above and to the right of each visible child in one colour. The span count
 * comes from a GridLayoutManager; any other layout is treated as a single column. The Builder
 * turns dimension and colour resources into pixels and a colour before construction.
 */
package app.shared.core.util2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the cells of a grid list, painted in one colour. Built with {@link Builder}
 * from dimension and colour resources.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel gaps between columns and between rows; a value left unset in the Builder is 0.
     */
    private final int horizontal;
    private final int vertical;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    private GridSpacingDecoration(Builder b) {
        horizontal = b.horizontal;
        vertical = b.vertical;
        includeEdge = b.includeEdge;
        paint.setColor(b.color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The column comes from the adapter position modulo the span count; with a layout that is
        // not a grid, the span count is 1 and every item is in column 0.
        int position = parent.getChildAdapterPosition(view);
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        if (includeEdge) {
            // With the edge included and a span count of 3 and a gap of 30, the columns get
            // left/right offsets of 30/10, 20/20 and 10/30. Every cell gives up 40 pixels, so the
            // cell widths stay equal.
            outRect.left = horizontal - column * horizontal / spanCount;
            outRect.right = (column + 1) * horizontal / spanCount;
            // Only the first row gets a top gap, and every row gets a bottom gap, so the list has
            // a gap above and below it.
            if (position < spanCount) outRect.top = vertical;
            outRect.bottom = vertical;
        } else {
            // Without the edge, the same 3 columns and gap of 30 give 0/20, 10/10 and 20/0. That
            // is 20 pixels per cell, with none at the outer sides.
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
            // Every row except the first gets a top gap, and no row gets a bottom gap.
            if (position >= spanCount) outRect.top = vertical;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // onDraw paints beneath the item views. For each child, it draws a band above the child,
        // widened by the horizontal gap on both sides, and a band along its right edge.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - horizontal, child.getTop() - vertical,
                    child.getRight() + horizontal, child.getTop(), paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + horizontal, child.getBottom(), paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontal;
        private int vertical;
        /**
         * A colour left unset stays 0, which as an ARGB value is fully transparent.
         */
        private int color;
        private boolean includeEdge;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder spacingHorizontal(@DimenRes int res) {
            // getDimensionPixelSize converts the dimension to whole pixels, rounding it and
            // keeping any non-zero size at least 1 pixel.
            horizontal = context.getResources().getDimensionPixelSize(res);
            return this;
        }

        public Builder spacingVertical(@DimenRes int res) {
            vertical = context.getResources().getDimensionPixelSize(res);
            return this;
        }

        public Builder color(@ColorRes int res) {
            color = ContextCompat.getColor(context, res);
            return this;
        }

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }
}
