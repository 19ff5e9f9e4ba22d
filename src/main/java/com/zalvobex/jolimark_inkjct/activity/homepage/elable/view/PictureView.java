/*
 * An image element that draws its bitmap stretched over the content box and saves the bitmap and
 * its source path in ViewInfo. init loads the launcher icon as a placeholder. setBitmap swaps in a
 * new image, keeping the current width and recomputing the height from the image's aspect ratio.
 * The starting size is the bitmap width capped at a quarter of the screen, with the height
 * following the aspect ratio and capped to fit the screen.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class PictureView extends EBaseView {

    private Bitmap bitmap;
    private TextPaint paint4;
    private String path;

    public PictureView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        path = info.v;
        bitmap = info.bitmap;
        return true;
    }

    @Override
    void drawContent(int left, int top, int w, int h, Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        // The clip is set in box coordinates before scaling, so it bounds the w by h area; the
        // canvas scale then lets the bitmap be drawn at its own size.
        canvas.clipRect(new Rect(0, 0, w, h));
        float sx = w * 1.0f / bitmap.getWidth();
        float sy = h * 1.0f / bitmap.getHeight();
        canvas.scale(sx, sy);
        canvas.drawBitmap(bitmap, 0, 0, paint4);
        canvas.restore();
    }

    @Override
    public ViewInfo createViewInfo(ViewType type) {
        ViewInfo info = super.createViewInfo(type);
        info.bitmap = bitmap;
        info.v = path;
        return info;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        paint4 = new TextPaint();
        paint4.setAntiAlias(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    int getInitHeight() {
        // For example, a 400 by 200 bitmap on a 1080-wide screen gets a width capped at 270 and a
        // ratio of 2, so the height is 135. The height is then limited to the screen height minus
        // the icon margin and the padding.
        float wh = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        int h = (int) (getInitWidth() / wh);
        if (h > (getScreenHeight() - iconHalfHeight - padding * 2))
            h = getScreenHeight() - iconHalfHeight - padding * 2;
        return h;
    }

    @Override
    int getInitWidth() {
        int w = bitmap.getWidth();
        if (w > getScreenWidth() / 4) {
            w = getScreenWidth() / 4;
        }
        return w;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.IMG;
    }

    public void setBitmap(Bitmap b) {
        // A null bitmap is ignored. Before the view has layout params only the field changes;
        // after that the height is recomputed from the current width.
        if (b == null) {
            return;
        }
        bitmap = b;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        float wh = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        int h = (int) (getWidth() / wh);
        if (h > (getScreenHeight() - iconHalfHeight - padding * 2)) {
            h = getScreenHeight() - iconHalfHeight - padding * 2;
        }
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = getWidth();
        lp.height = h;
        setLayoutParams(lp);
    }

    public void setPath(String path) {
        this.path = path;
    }
}
