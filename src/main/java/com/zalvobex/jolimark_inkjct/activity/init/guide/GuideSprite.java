package com.zalvobex.jolimark_inkjct.activity.init.guide;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One page dot that GuideView draws: where it moves from and to, its alpha range, its bitmap.
 */
public class GuideSprite {
    public float fromX, fromY, toX, toY;
    public float fromAlpha, toAlpha;
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideSprite(float fromX, float fromY, float toX, float toY, float fromAlpha, float toAlpha, Bitmap bitmap) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.bitmap = bitmap;
    }
}
