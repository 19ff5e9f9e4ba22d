/*
 * Draws a stroked ring around a tapped point. showAt places the ring and makes the view visible in
 * white, showFocusComplete turns it green and hides the view after a delay, and onDraw paints the
 * ring whenever a point is set.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/** The focus ring drawn where the user tapped: white while focusing, green when done. */
public class FocusImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point point;

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Sizes are scaled by density, so a density of 2 gives a 6 px stroke.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        // Stays hidden until the first showAt, so nothing is drawn before a point exists.
        setVisibility(GONE);
    }

    public void showAt(Point point) {
        this.point = point;
        paint.setColor(Color.WHITE);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void showFocusComplete() {
        paint.setColor(Color.GREEN);
        invalidate();
        // The green ring stays on screen for 800 ms before the view goes away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (point != null) {
            // The radius is 30 dp, for example 90 px at a density of 3.
            canvas.drawCircle(point.x, point.y, 30 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
