/*
 * Draws a horizontal progress bar made of several layers: a gradient rounded track, a track bitmap
 * and a rotating thumb bitmap near the right end, a centred percentage string, and a translucent
 * white fill clipped to the completed width. onSizeChanged must run before drawing or starting,
 * because it builds the bounds, the layer rectangle and the gradient, and records the width.
 * startAnimation then derives the maximum fill width and a per-tick step, and the Handler advances
 * the fill every delayMillis until it reaches that maximum. stopAnimation cancels pending ticks,
 * while setProgress and setProgressTime set the fill directly.
 */
package com.zalvobex.jolimark_inkjct.view.seek;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;

import app.util.SystemUtils;

import java.text.NumberFormat;

public class ProgressView extends View {
    private Paint fillPaint;
    private RectF bounds;
    private LinearGradient gradient;
    private int bottomEdge;
    private RectF progressRect;
    /**
     * Right edge of the fill, offset by the thumb bitmap width, so the actual progress is this
     * value minus that width.
     */
    private float progressWidth;
    private int viewWidth;
    private float rotation;
    private Bitmap thumbBitmap;
    private Bitmap trackBitmap;
    private Matrix matrix;
    private int updateMessage = 2;
    /**
     * Each tick widens the fill by step, turns the thumb 10 degrees (wrapping at 360), updates the
     * text and schedules the next tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == updateMessage) {
                progressWidth += step;
                rotation += 10;
                if (rotation >= 360) {
                    rotation = 0;
                }
                progressRect.right = progressWidth;
                percentText = formatPercent(progressWidth - thumbBitmap.getWidth(), maxProgressWidth);
                invalidate();
                // Ticks stop once progress reaches maxProgressWidth; the last tick may overshoot
                // slightly, which formatPercent clamps.
                if (progressWidth - thumbBitmap.getWidth() < maxProgressWidth) {
                    handler.sendEmptyMessageDelayed(updateMessage, delayMillis);
                }
            }
        }
    };
    private RectF layerRect;
    private float textBaseline;
    private int padding;
    private Paint textPaint;
    /**
     * Total animation time in milliseconds: 1 * 60 * 10000 = 600000.
     */
    private int duration = 1 * 60 * 10000;
    private String percentText = "00.00%";
    private float textWidth;
    private int delayMillis = 50;
    private int endX;
    private float maxProgressWidth = 0;
    private float step = 0;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        progressRect = new RectF();
        matrix = new Matrix();
        progressWidth = 0;
        rotation = 0;
        initialize();
    }

    /**
     * Ascent is negative, so adding half of -(ascent + descent) to a centre y places the text
     * vertically centred on it.
     */
    public static float baselineOffset(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return -(fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    /**
     * 测量文本宽度
     */

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * 初始化画笔以及其他信息
     */

    private void initialize() {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g_dm_fs);
        trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g_dm_fs_bj);
        padding = SystemUtils.dpToPx(getContext(), 5);

        progressWidth = thumbBitmap.getWidth();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(SystemUtils.dpToPx(getContext(), 20));
        textPaint.setColor(Color.WHITE);

        textWidth = measureTextWidth(textPaint, percentText);
        textBaseline = baselineOffset(textPaint);
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // Unless the size is exact, the desired height is the track bitmap height plus 10dp,
        // capped by the AT_MOST limit when one is given.
        if (mode != MeasureSpec.EXACTLY) {
            size = trackBitmap.getHeight() + SystemUtils.dpToPx(getContext(), 10);
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        return size;
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Unless the size is exact, the desired width is half the track bitmap width plus 200dp,
        // capped by the AT_MOST limit when one is given.
        if (mode != MeasureSpec.EXACTLY) {
            size = trackBitmap.getWidth() / 2 + SystemUtils.dpToPx(getContext(), 200);
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        return size;
    }

    /**
     * 百分比
     */

    public String formatPercent(float current, float max) {
        String percentString;
        // Zero progress yields "0.0%" with one decimal; every other value gets at least two
        // fraction digits, for example 150 of 600 gives 0.25, formatted as "25.00%" in the default
        // locale.
        if (current == 0) {
            percentString = "0.0%";
        } else {
            if (current > max) {
                current = max;
            }
            float percent = (float) current / (float) max;

            NumberFormat fmt = NumberFormat.getPercentInstance();
            fmt.setMinimumFractionDigits(2);
            percentString = fmt.format(percent);
        }
        return percentString;
    }

    /**
     * 绘制进度条
     */

    @Override
    protected void onDraw(Canvas canvas) {

        // 用 gradient 设置两种颜色渐变的背景，开启抗锯齿
        fillPaint.reset();
        fillPaint.setShader(gradient);
        fillPaint.setAntiAlias(true);
        // Corner radius equals the track bitmap width, giving rounded ends.
        canvas.drawRoundRect(bounds, trackBitmap.getWidth(), trackBitmap.getWidth(), fillPaint);

        // 绘制右端的底图
        canvas.drawBitmap(trackBitmap, endX - trackBitmap.getWidth() / 2 - SystemUtils.dpToPx(getContext(), 20), (bounds.height() - trackBitmap.getHeight()) / 2, fillPaint);

        // 绘制圆形图片（带旋转）
        matrix.postRotate(rotation, thumbBitmap.getWidth() / 2, thumbBitmap.getHeight() / 2);
        matrix.postTranslate(endX - thumbBitmap.getWidth() / 2 - SystemUtils.dpToPx(getContext(), 20), (bounds.height() - thumbBitmap.getHeight()) / 2);
        canvas.drawBitmap(thumbBitmap, matrix, fillPaint);
        matrix.reset();

        // 绘制文本文字
        canvas.drawText(percentText, (endX - textWidth) / 2, bounds.height() / 2 + textBaseline, textPaint);

        // 设置保存整个图层的alpha值  第二个参数是透明度，第三个参数是使用的位，参数保存所有
        canvas.saveLayerAlpha(layerRect, 0xAA, Canvas.ALL_SAVE_FLAG);

        //  设置画笔为白色
        fillPaint.reset();
        fillPaint.setColor(Color.WHITE);

        // 裁剪出已完成的进度区域
        canvas.clipRect(progressRect.left, progressRect.top, progressRect.right - thumbBitmap.getWidth(), progressRect.bottom);
        canvas.drawRoundRect(progressRect, thumbBitmap.getWidth() * 2, thumbBitmap.getWidth() * 2, fillPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 视图大小要改变时，根据需要重新放置视图。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Leaves 10dp below the drawn bar.
        bottomEdge = h - SystemUtils.dpToPx(getContext(), 10);
        viewWidth = w;

        // The track ends half a track bitmap width before the view's right edge.
        endX = w - trackBitmap.getWidth() / 2;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = endX;
        bounds.bottom = bottomEdge;

        layerRect = new RectF(padding, padding, endX - padding, bottomEdge - padding);
        progressRect.left = padding;
        progressRect.top = padding;
        progressRect.right = padding + progressWidth;
        progressRect.bottom = bottomEdge - padding;

        gradient = new LinearGradient(0, bottomEdge / 2, getWidth(), bottomEdge / 2, 0xFFBD88EE, 0xFF775ED3,
                Shader.TileMode.CLAMP);
    }

    /**
     * 开始动画
     */

    public void startAnimation() {
        // Fill length for 100%: the view width minus the track bitmap width minus 20dp. Example:
        // 1080 - 100 - 60 = 920 px gives step = 920 * 50 / 600000 ≈ 0.077 px per tick.
        maxProgressWidth = viewWidth - trackBitmap.getWidth() - SystemUtils.dpToPx(getContext(), 20);
        step = maxProgressWidth * delayMillis / duration;
        SystemUtils.logDebug("step= " + step + " L= " + maxProgressWidth);
        handler.sendEmptyMessage(updateMessage);
    }

    /**
     * 设置进度
     */

    public void setProgress(float progress) {
        // progress is in pixels; the thumb width offset is added back to match progressWidth.
        progressWidth = thumbBitmap.getWidth() + progress;
        progressRect.right = progressWidth;
        // maxProgressWidth stays 0 until startAnimation runs, so the text is only updated after
        // that.
        if (maxProgressWidth > 0) {
            percentText = formatPercent(progressWidth - thumbBitmap.getWidth(), maxProgressWidth);
        }
        invalidate();
    }

    /**
     * 根据时间跳转到进度
     *
     * @param time 毫秒
     */

    public void setProgressTime(long time) {
        if (time > duration) {
            time = (long) (duration * 0.01);
        }

        // Maps the elapsed time to pixels: 300000 ms of 600000 with a 920 px maximum gives 460 px.
        // Before startAnimation the maximum is 0, so the result is 0.
        setProgress((float) time / (float) duration * maxProgressWidth);
    }

    /**
     * 停止动画
     */

    public void stopAnimation() {
        // The bar keeps its current width and thumb angle; calling startAnimation again recomputes
        // step and resumes from there.
        handler.removeMessages(updateMessage);
    }
}
