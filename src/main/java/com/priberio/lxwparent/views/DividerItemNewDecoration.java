/*
 * Draws a vertical timeline in the left gutter of a RecyclerView, with a marker and a date and
 * time label beside each visible item. getItemOffsets reserves the gutter and a gap above every
 * item, and onDraw paints into that space on each draw pass. onDraw reads the timestamps given to
 * setData by adapter position. All sizes are converted from dp and sp once in the constructor and
 * shared by both methods, so the gutter, marker and labels stay aligned. setToButtom decides
 * whether the line continues past the last visible item to the bottom of the list.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;

import app.util2.DateTimeUtils;
import app.util2.DensityUtil;

import java.util.Date;
import java.util.List;

public class DividerItemNewDecoration extends RecyclerView.ItemDecoration {

    /**
     * Large paint for the hour-minute time; mPaint2 is the small bold paint for the day label.
     */
    public Paint mPaint1;

    public Paint mPaint2;

    public Paint mPaint = new Paint();
    public int itemView_topinterval;
    public int itemView_leftinterval;
    public int circle_radius;
    public final Bitmap mIcon;
    /**
     * Epoch-millisecond timestamps indexed by adapter position; when this is null or empty, no
     * labels are drawn.
     */
    public List<Long> mData;
    public boolean isToButtom;

    public DividerItemNewDecoration(Context mContext) {
        mPaint.setColor(Color.parseColor("#D8D8D8"));
        mPaint.setStrokeWidth(DensityUtil.dpToPx(mContext, 2.0F));

        mPaint1 = new Paint();
        mPaint1.setColor(Color.parseColor("#333333"));
        mPaint1.setTextSize(DensityUtil.spToPx(mContext, 14.0F));


        mPaint2 = new Paint();
        mPaint2.setColor(Color.parseColor("#333333"));
        mPaint2.setTextSize(DensityUtil.spToPx(mContext, 8.0F));
        Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mPaint2.setTypeface(bold);
        itemView_leftinterval = DensityUtil.dpToPx(mContext, 81.0F);
        itemView_topinterval = DensityUtil.dpToPx(mContext, 30.0F);
        circle_radius = DensityUtil.dpToPx(mContext, 5.0F);
        // shape_time_point is turned into a bitmap once, so each draw pass can blit it instead of
        // drawing the drawable again.
        mIcon = drawableToBitamp(mContext.getResources().getDrawable(R.drawable.shape_time_point));
    }


    /**
     * Renders the drawable at its intrinsic size into a new bitmap, using ARGB_8888 when the
     * drawable has any transparency and RGB_565 when it is opaque; the intrinsic width and height
     * must be positive, or createBitmap throws.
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

        // Every item gets the same left gutter and top gap and nothing on the right or bottom, so
        // each item's left edge sits one gutter width in from the area where the line is drawn.
        outRect.set(itemView_leftinterval, itemView_topinterval, 0, 0);
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        float stopX = 0, stopY = 0;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            // Uses integer division: with a 162 px gutter, the axis sits 162 / 6 = 27 px left of
            // the item.
            stopX = view.getLeft() - itemView_leftinterval / 6;

            int top = view.getTop() + itemView_topinterval/2;
            // With a 60 px top gap and a 10 px radius, the marker centre lies 60 / 2 - 10 = 20 px
            // below the item top.
            float startY = top - circle_radius;

            // i counts visible children, so the icon marks whichever item is first on screen, not
            // adapter position 0.
            if (i == 0) {
                c.drawBitmap(mIcon, stopX - circle_radius, startY - circle_radius, mPaint);
            } else {
                c.drawCircle(stopX, startY, circle_radius, mPaint);
            }

            float startX = stopX;
            // The segment starts at the bottom of the marker and ends one top gap plus one radius
            // below the item, so it reaches the next item's marker and the segments join.
            float startY1 = startY + circle_radius;
            // 结束位置
            stopY = view.getBottom() + itemView_topinterval + circle_radius;
            c.drawLine(startX, startY1, stopX, stopY, mPaint);
            if (mData != null && mData.size() > 0) {
                // The range check skips views with no adapter position (-1) and items that have no
                // timestamp.
                int position = parent.getChildAdapterPosition(view);
                if (position >= 0 && position < mData.size()) {
                    // Labels start five sixths of the gutter left of the item, for example 162 * 5
                    // / 6 = 135 px, which leaves them left of the axis at 27 px.
                    float stopX_interval = view.getLeft() - itemView_leftinterval * 5 / 6;
                    String text = DateTimeUtils.formatDayLabel(mData.get(position));
                    // For the 今天 label only the time is drawn, on the marker's baseline; any other
                    // label is drawn in the small bold paint, with the time 40 px below it.
                    if (text.equals("今天")) {
                        String reportTimeStr;
                        if (position < mData.size()) {
                            reportTimeStr = DateTimeUtils.formatHourMinute(new Date(mData.get(position)));
                            c.drawText(reportTimeStr, stopX_interval, startY1, mPaint1);
                        }
                    } else {

                        String reportTimeStr;
                        if (position < mData.size()) {
                            reportTimeStr = DateTimeUtils.formatHourMinute(new Date(mData.get(position)));
                            c.drawText(text, stopX_interval, startY1, mPaint2);
                            c.drawText(reportTimeStr, stopX_interval, startY1 + 40, mPaint1);
                        }
                    }
                }
            }

        }
        // stopY still holds the end of the last visible item's segment, so this line continues it
        // to the bottom of the RecyclerView.
        if (isToButtom) {
            c.drawLine(stopX, stopY, stopX, parent.getHeight(), mPaint);
        }
    }

    /**
     * Keeps the caller's list reference; a change shows only when the RecyclerView next draws.
     */
    public void setData(List<Long> mData) {

        this.mData = mData;
    }
    public void setToButtom(boolean toButtom) {
        isToButtom = toButtom;
    }
}
