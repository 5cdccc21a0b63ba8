/*
 * Shows an image from the layout and saves it to the device on tap. initView takes the bitmap from
 * iv_code's drawable, and the cast means that drawable must be a BitmapDrawable. Each tap passes
 * that bitmap to ImageSaver, named by the current time in milliseconds, and then shows a success
 * toast.
 */
package com.priberio.lxwparent.view.personal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

import app.util2.ToastUtils;
import app.util2.ImageSaver;

public class WXActivity extends BaseActivity {

    public View tvSave;
    public Bitmap bitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wx;
    }

    @Override
    public void initView() {
        tvSave = findViewById(R.id.tv_save);
        ImageView imageView = findViewById(R.id.iv_code);
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        // Taken once at setup, so every save writes this same bitmap.
        bitmap = drawable.getBitmap();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        tvSave.setOnClickListener(v -> {
            // The name is the millisecond clock as text, for example "1700000000000", so taps in
            // different milliseconds get different names.
            ImageSaver.saveBitmap(WXActivity.this, bitmap, System.currentTimeMillis() + "");
            ToastUtils.show("保存成功");
        });
    }
}
