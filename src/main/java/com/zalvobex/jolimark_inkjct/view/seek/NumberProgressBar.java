/*
 * Stores a progress value clamped to 0..max and, on each draw, lays out one row: a thick reached
 * line, then the percentage text, then a thin unreached line, so the text moves along as progress
 * grows. onMeasure takes the height from the text size and the width from the parent.
 */
package com.zalvobex.jolimark_inkjct.view.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage drawn after the reached part (the firmware upgrade
 * progress).
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(12 * density);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /** Values are kept within 0..max. */
    public void setProgress(int value) {
        // With max 100, setProgress(130) stores 100 and setProgress(-5) stores 0.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void incrementProgressBy(int by) {
        setProgress(progress + by);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.6 times the text size plus padding; at 12 dp and a density of 2 that is
        // 38 px before padding.
        int h = (int) (textPaint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division rounds down: a progress of 37 out of 80 shows 46%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The text's width is taken off the line, so the lines plus the text fit the padded width.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float cy = getHeight() / 2f;
        float reachedEnd = left + usable * progress / max;
        canvas.drawLine(left, cy, reachedEnd, cy, reachedPaint);
        // Moving the baseline by half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(text, reachedEnd, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The unreached line starts after the text and ends at the right padding.
        canvas.drawLine(reachedEnd + textWidth, cy, left + usable + textWidth, cy, unreachedPaint);
    }
}
