/*
 * Supplies the image views of a NineGridImageView: subclasses load item t into a view, and the
 * default view is centre-cropped so it fills its cell.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.widget.ImageView;

/** Makes and fills the image views of a NineGridImageView. */
public abstract class NineGridImageViewAdapter<T> {

    public abstract void onDisplayImage(Context context, ImageView imageView, T t);

    public ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
