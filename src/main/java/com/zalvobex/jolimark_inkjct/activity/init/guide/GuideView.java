/*
 * Draws a row of page indicator dots that follows a ViewPager it listens to. layoutSprites places
 * one normal-bitmap sprite per page plus one selected-bitmap sprite. It reruns whenever the size
 * or page count changes, because every position derives from getWidth() and getHeight().
 * onPageScrolled records the current page and offset and invalidates, and onDraw then paints the
 * normal dots first and the selected dot over them.
 */
package com.zalvobex.jolimark_inkjct.activity.init.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends View implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        layoutSprites();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the index of the page on the left of the swipe, and positionOffset is the
        // fraction, from 0 to 1, scrolled towards the next page.
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private int pageCount = 3;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private List<GuideSprite> sprites;
    private int baseX;
    private int spacing;
    private int position;
    private float positionOffset;
    private GuideSprite activeSprite;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps(context);
    }

    private void layoutSprites() {
        sprites.clear();
        // The dots span the middle third of the width. With width 900, bitmap width 30 and 3
        // pages, baseX is 300 - 15 = 285 and spacing is 300 / 2 = 150, giving x values of 285, 435
        // and 585.
        baseX = this.getWidth() / 3 - normalBitmap.getWidth() / 2;
        spacing = this.getWidth() / 3 / (pageCount - 1);
        int y = this.getHeight() / 2 - normalBitmap.getHeight() / 2;
        for (int i = 0; i < pageCount; i++) {
            sprites.add(new GuideSprite(baseX + spacing * i, y, baseX + spacing
                    * i, y, 1.0f, 1.0f, normalBitmap));
        }
        // The sprite is built at the current position, so a relayout keeps the selected dot on the
        // page already showing.
        activeSprite = new GuideSprite(baseX + spacing * position, y, baseX
                + spacing * position, y, 1.0f, 1.0f, selectedBitmap);
    }

    private void initBitmaps(Context context) {
        sprites = new ArrayList<>();
        normalBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_guide_null);
        selectedBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_guide_not_null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutSprites();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        for (i = 0; i < sprites.size(); i++) {
            drawSprite(canvas, sprites.get(i));
        }
        int activeImageX = baseX + spacing * position;
        // Start and end x are set equal, so the blend in drawSprite leaves the selected dot at
        // activeImageX whatever positionOffset is. The dot moves only when position changes to
        // another page index.
        activeSprite.fromX = activeSprite.toX = activeImageX;
        drawSprite(canvas, activeSprite);
        super.onDraw(canvas);
    }

    private void drawSprite(Canvas canvas, GuideSprite mSprite) {
        Bitmap bitmap = mSprite.bitmap;
        Matrix matrix = mSprite.matrix;
        Paint paint = mSprite.paint;
        float x, y, alpha;

        // Each value is blended linearly from its from value to its to value by positionOffset.
        // The alpha is scaled to 0..255 for the paint, so 1.0 becomes 255.
        x = mSprite.fromX + (mSprite.toX - mSprite.fromX) * positionOffset;
        y = mSprite.fromY + (mSprite.toY - mSprite.fromY) * positionOffset;
        alpha = mSprite.fromAlpha + (mSprite.toAlpha - mSprite.fromAlpha) * positionOffset;

        matrix.setTranslate(x, y);
        paint.setAlpha((int) (alpha * 0xff));
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
