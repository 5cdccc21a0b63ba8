/*
 * A title bar view that inflates its layout from view_title_bar and fills the left, center and
 * right slots from the titlebar styled attributes read in init. Only one of the right text and the
 * right image is shown at a time, because setRightText and setRightImage each hide the other's
 * view. The left image finishes the hosting Activity on click unless another listener replaces
 * that. The public setters reuse the same logic after construction.
 */
package com.priberio.lxwparent.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.priberio.lxwparent.R;

import java.lang.ref.WeakReference;

public class TitleBar extends LinearLayout {

    public ImageView mIvLeft, mIvRight;
    public TextView mTvCenter, mTvRight;
    public View mRl;

    /**
     * Both shorter constructors end in the three-argument one, so init runs once whichever
     * constructor creates the view.
     */
    public TitleBar(Context context) {
        this(context,null);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // 获取属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.titlebar);
        // The left button shows unless the attribute says otherwise.
        int left = typedArray.getInt(R.styleable.titlebar_left_visibility, VISIBLE);
        String centerText = typedArray.getString(R.styleable.titlebar_center_text);
        String rightText = typedArray.getString(R.styleable.titlebar_right_text);
        // -1 marks "attribute absent"; setRightImage and setBg check for it and then leave the
        // view unchanged.
        int rightResource = typedArray.getResourceId(R.styleable.titlebar_right_image, -1);
        int bg = typedArray.getResourceId(R.styleable.titlebar_bar_background, -1);

        // 解析布局（LayoutInflater）
        View view = LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, false);
        // 获取子View（findViewById）
        mIvLeft = view.findViewById(R.id.iv_left);
        mTvCenter = view.findViewById(R.id.tv_center);
        mTvRight = view.findViewById(R.id.tv_right);
        mIvRight = view.findViewById(R.id.iv_right);
        mRl = view.findViewById(R.id.rl);
        // 设置属性值的逻辑
        // 左侧按钮
        setLeftVisibility(left);
        // Passing the Context installs the default finish-on-click behaviour; a later
        // setLeftOnClickListener(OnClickListener) call replaces it.
        setLeftOnClickListener(context);
        // 中间文本
        setCenterText(centerText);
        // 右侧文字
        setRightText(rightText);
        // 右侧图片
        setRightImage(rightResource);
        // 背景
        setBg(bg);

        // 回收TypedArray
        typedArray.recycle();
        // 把解析后的View添加到该自定义View中
        addView(view);
    }

    public TextView getRightText() {
        return mTvRight;
    }

    public ImageView getRightImage() {
        return mIvRight;
    }

    /**
     * 设置背景
     * @param bg
     */
    public void setBg(int bg) {
        // A -1 id keeps whatever background the layout already gives the rl view.
        if (bg != -1){
            mRl.setBackgroundResource(bg);
        }
    }


    /**
     * 左侧按钮的显示隐藏
     * @param left
     */
    public void setLeftVisibility(int left) {
        mIvLeft.setVisibility(left);
    }

    public void setLeftOnClickListener(Context context) {
        mIvLeft.setOnClickListener(v -> {
            // 左侧按钮的功能：关闭当前Activity
            WeakReference mWeakReference = new WeakReference<>(context);
            // 识别弱引用是否被回收，返回null表示被系统回收
            Object ref = mWeakReference.get();
            // Nothing happens when the view was built with a Context that is not an Activity.
            if (ref != null && ref instanceof Activity) {
                ((Activity) ref).finish();
            }
        });
    }

    public void setLeftOnClickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so the current listener, by default the finish behaviour,
        // stays in place.
        if (onClickListener != null) {
            mIvLeft.setOnClickListener(onClickListener);
        }
    }


    /**
     * 中间的标题
     * @param centerText
     */
    public void setCenterText(String centerText) {
        // Null or empty text leaves the current title unchanged, so this method cannot clear the
        // title.
        if (!TextUtils.isEmpty(centerText)) {
            mTvCenter.setText(centerText);
        }
    }

    /**
     * 右侧文字
     * @param rightText
     */
    public void setRightText(String rightText) {
        // Non-empty text also hides the right image, keeping only one right-side view visible.
        if (!TextUtils.isEmpty(rightText)) {
            mIvRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(rightText);
        }
    }

    public void setRightTextOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTvRight.setOnClickListener(onClickListener);
        }
    }

    /**
     * Toggles only the text view and leaves the right image's visibility unchanged.
     */
    public void setRightTextVisibility(boolean flag) {
        if (flag) {
            mTvRight.setVisibility(VISIBLE);
        } else {
            mTvRight.setVisibility(GONE);
        }
    }

    /**
     * 右侧图片
     * @param rightResource
     */
    public void setRightImage(int rightResource) {
        // A valid id also hides the right text, mirroring setRightText.
        if (rightResource != -1) {
            mTvRight.setVisibility(GONE);
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageResource(rightResource);
        }
    }

    public void setRightImageOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mIvRight.setOnClickListener(onClickListener);
        }
    }
}
