/*
 * Inflates an icon-and-label layout into a vertical, centred LinearLayout, fills both from XML
 * attributes and forces its height to equal its width. setToggle maps on/off to the selected
 * state, which state-list backgrounds or colours can reflect.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;

/** A square tile: icon (app:square_icon) above a label (app:square_text); as tall as it is wide. */
public class SquareView extends LinearLayout {
    public ImageView mIvIcon;
    public TextView mTvText;

    public SquareView(Context context) {
        this(context, null);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_square, this, true);
        mIvIcon = findViewById(R.id.iv_square_icon);
        mTvText = findViewById(R.id.tv_square_text);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareView);
        int icon = a.getResourceId(R.styleable.SquareView_square_icon, 0);
        // Without app:square_icon the icon view keeps whatever the layout gives it.
        if (icon != 0) mIvIcon.setImageResource(icon);
        mTvText.setText(a.getString(R.styleable.SquareView_square_text));
        a.recycle();
    }

    /** Shows whether the tile's feature is on (as the tile's selected state). */
    public void setToggle(boolean on) {
        setSelected(on);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is passed on as an exact height, so the tile is square; e.g. a
        // tile 120 px wide is measured 120 px tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }
}
