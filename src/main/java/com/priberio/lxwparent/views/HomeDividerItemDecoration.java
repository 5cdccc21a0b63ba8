/*
 * Draws a timeline in the left gutter of a RecyclerView and labels each visible item with only its
 * hour-minute time. getItemOffsets reserves the gutter and a gap above every item, and onDraw
 * paints markers, connecting line segments and times into that space on each draw pass. onDraw
 * looks up the timestamps set through setData by adapter position. Sizes come from dp and sp once
 * in the constructor, so the offsets and the drawing use the same gutter geometry. setToButtom
 * makes the line continue past the last visible item to the bottom.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;

import app.util2.DateTimeUtils;
import app.util2.DensityUtil;

import java.util.Date;
import java.util.List;

public class HomeDividerItemDecoration extends RecyclerView.ItemDecoration {

    public Paint mPaint1;

    public Paint mPaint = new Paint();
    public int itemView_topinterval;
    public int itemView_leftinterval;
    public int circle_radius;
    public final Bitmap mIcon;
    /**
     * Epoch-millisecond timestamps indexed by adapter position; when this is null or empty, only
     * the line and markers are drawn.
     */
    public List<Long> mData;
    public boolean isToButtom;

    public HomeDividerItemDecoration(Context mContext) {
        mPaint.setColor(Color.parseColor("#D8D8D8"));
        mPaint.setStrokeWidth(DensityUtil.dpToPx(mContext, 2.0F));

        mPaint1 = new Paint();
        mPaint1.setColor(Color.parseColor("#333333"));
        mPaint1.setTextSize(DensityUtil.spToPx(mContext, 14.0F));
        itemView_leftinterval = DensityUtil.dpToPx(mContext, 81.0F);
        itemView_topinterval = DensityUtil.dpToPx(mContext, 30.0F);
        circle_radius = DensityUtil.dpToPx(mContext, 5.0F);
        // The marker drawable is rasterised once, so each draw pass can blit it.
        mIcon = drawableToBitamp(mContext.getResources().getDrawable(R.drawable.shape_time_point));
    }


    /**
     * Draws the drawable at its intrinsic size into a bitmap, using ARGB_8888 when it has
     * transparency and RGB_565 when opaque; a non-positive intrinsic size makes createBitmap
     * throw.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {

        int w = drawable.getIntrinsicWidth();

        int h = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, w, h);

        drawable.draw(canvas);

        return bitmap;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The same left and top inset on every item, so the drawing code can place the axis
        // relative to each item's left edge.
        outRect.set(itemView_leftinterval, itemView_topinterval, 0, 0);
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        float stopX = 0, stopY = 0;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            // Uses integer division: a 162 px gutter puts the axis 27 px left of the item.
            stopX = view.getLeft() - itemView_leftinterval / 6;

            int top = view.getTop() + itemView_topinterval/2;
            // With a 60 px gap and a 10 px radius, the marker centre is 20 px below the item top.
            float startY = top - circle_radius;

            // i is the index among visible children, so the icon goes on the first item on screen.
            if (i == 0) {
                c.drawBitmap(mIcon, stopX - circle_radius, startY - circle_radius, mPaint);
            } else {
                c.drawCircle(stopX, startY, circle_radius, mPaint);
            }

            float startX = stopX;
            // The segment runs from the marker's bottom to one gap plus one radius below the item,
            // which reaches the next marker.
            float startY1 = startY + circle_radius;
            // 结束位置
            stopY = view.getBottom() + itemView_topinterval + circle_radius;
            c.drawLine(startX, startY1, stopX, stopY, mPaint);
            if (mData != null && mData.size() > 0) {
                int position = parent.getChildAdapterPosition(view);
                // Position -1 means the view has no adapter position; positions past the list are
                // skipped on the next check.
                if (position >= 0) {
                    // Times start 162 * 5 / 6 = 135 px left of the item for a 162 px gutter.
                    float stopX_interval = view.getLeft() - itemView_leftinterval * 5 / 6;
                    String reportTimeStr;
                    if (position < mData.size()) {
                        reportTimeStr = DateTimeUtils.formatHourMinute(new Date(mData.get(position)));
                        c.drawText(reportTimeStr, stopX_interval, startY1, mPaint1);
                    }
                }
            }

        }
        // stopY still holds the last visible segment's end, so the line continues to the bottom of
        // the RecyclerView.
        if (isToButtom) {
            c.drawLine(stopX, stopY, stopX, parent.getHeight(), mPaint);
        }
    }

    public void setData(List<Long> mData) {

        this.mData = mData;
    }
    public void setToButtom(boolean toButtom) {
        isToButtom = toButtom;
    }
}
