/*
 * Inflates a row layout into itself and fills its icon and title from XML attributes, keeping both
 * views public so callers can change them later.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;

/** A tappable list row: icon (app:row_icon), title (app:row_title) and an arrow. */
public class RowView extends LinearLayout {
    public ImageView mIvIcon;
    public TextView mTvTitle;

    public RowView(Context context) {
        this(context, null);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes view_row's views its children, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_row, this, true);
        mIvIcon = findViewById(R.id.iv_row_icon);
        mTvTitle = findViewById(R.id.tv_row_title);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowView);
        int icon = a.getResourceId(R.styleable.RowView_row_icon, 0);
        // Without app:row_icon the icon is set to GONE, so it takes up no space in the row.
        if (icon != 0) mIvIcon.setImageResource(icon);
        else mIvIcon.setVisibility(GONE);
        mTvTitle.setText(a.getString(R.styleable.RowView_row_title));
        // The attribute array must be recycled once it has been read.
        a.recycle();
    }
}
