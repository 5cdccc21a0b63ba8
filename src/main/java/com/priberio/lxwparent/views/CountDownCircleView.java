/*
 * A square text view that draws a circular arc and an "00:SS" label, both derived from one angle.
 * start() animates the angle up to 360 over 30 seconds, redrawing on every frame, so the arc grows
 * and the label counts 00:00 to 00:30. When a draw sees the full angle while a run is active, it
 * clears isStart and calls terminal. stop() pauses at the current angle, and cancel() resets to
 * the full circle without reporting an end.
 */
package com.priberio.lxwparent.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.priberio.lxwparent.R;

import app.util2.DensityUtil;

public class CountDownCircleView extends AppCompatTextView {

    public Paint mPaint1;
    public Paint mPaint2;
    /**
     * Arc sweep in degrees, from 0 to 360, where 360 is also the idle state; seconds are this
     * divided by 12, so 360 gives 30.
     */
    public float mAngel;
    public ValueAnimator mValueAnimator;
    public CircleCallBack mCircleCallBack;
    /**
     * Inset of the circle from each edge, in pixels.
     */
    public float PADDING;
    public Context mContext;
    public boolean isStart;//是否开始，防止onDraw重复调用

    public CountDownCircleView(Context context) {
        this(context, null);
    }

    public CountDownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint1 = new Paint();
        mPaint2 = new Paint();
        mAngel = 360;
        this.mContext = context;
        init();
    }

    private void init() {
        PADDING = DensityUtil.dp2px(mContext, 24);
        //画笔一 空心圆
        mPaint1.setColor(mContext.getResources().getColor(R.color.ash));
        mPaint1.setAntiAlias(true);
        mPaint1.setStrokeWidth(DensityUtil.dp2px(mContext, 1));
        mPaint1.setStyle(Paint.Style.STROKE);
        //画笔二 文字
        mPaint2.setColor(Color.parseColor("#000000"));
        mPaint2.setAntiAlias(true);
        mPaint2.setTextSize(DensityUtil.dp2px(mContext, 48));
        mPaint2.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the side length is whatever width the parent offers.
        setMeasuredDimension(width, width);//强制宽高相等，使view为正方形
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制大圆
        RectF rectF = new RectF(PADDING, PADDING, getWidth() - PADDING, getWidth() - PADDING);
        // 270 degrees is the top of the circle, and the arc sweeps clockwise from there by mAngel.
        canvas.drawArc(rectF, 270, mAngel, false, mPaint1);

        //绘制文字
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        mPaint2.getFontMetrics(fontMetrics);
        // Ascent is negative, so this is minus half the text height; subtracting it from the
        // centre lowers the baseline and centres the text vertically.
        float baseX = (fontMetrics.ascent + fontMetrics.descent) / 2;
        //绘制从开始到结束对应的数字
        int seconds = (int) (mAngel / 12);
        String text = "00:";
        if(seconds==30){//若秒数为30，则特别处理
            text = "00:30";
        }else {
            text = text + (seconds < 10 ? "0" + seconds : seconds);
        }
        canvas.drawText(text, getWidth() / 2, getWidth() / 2 - baseX, mPaint2);

        // Reports at most once per run; if no callback is set, isStart stays true.
        if (mAngel == 360 && isStart) {
            if (mCircleCallBack != null) {
                isStart = false;
                mCircleCallBack.terminal();
            }
        }
    }

    public int getSeconds() {
        return (int) (mAngel / 12);
    }

    public void start() {
        isStart = true;
        // Resumes from the paused angle after stop(), or starts from 0 when idle. The duration is
        // fixed, so a run resumed at 180 sweeps the remaining half over the full 30 seconds.
        float start = mAngel == 360 ? 0 : mAngel;
        mValueAnimator = ValueAnimator.ofFloat(start, 360);
        // 30 seconds over 360 degrees is 12 degrees per second, which matches the divide-by-12 in
        // the label.
        mValueAnimator.setDuration(30000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(valueAnimator -> {
            mAngel = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        mValueAnimator.start();
    }

    public void stop() {
        if (mValueAnimator != null) {
            // Leaves mAngel and isStart as they are, so a later start() resumes from here.
            mValueAnimator.cancel();
        }
    }

    public void cancel() {
        stop();
        // Cancelled, not finished: the next draw of the full circle must not report the end.
        isStart = false;
        mAngel = 360;
        invalidate();
    }

    public interface CircleCallBack {
        void terminal();
    }

    public void setOnCircleCallBack(CircleCallBack circleCallBack) {
        this.mCircleCallBack = circleCallBack;
    }

}
