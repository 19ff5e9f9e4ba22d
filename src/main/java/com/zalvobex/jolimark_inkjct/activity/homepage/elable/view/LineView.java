/*
 * Draws a horizontal (direction 0) or vertical (direction 1) black line through the middle of its
 * content area, solid or dashed, at a set thickness. updateInfo and createViewInfo convert between
 * a saved box that hugs a thin line and an on-screen box that is at least iconHalfHeight tall (or
 * iconHalfWidth wide). setAlign, setLineSize and setLineStyle first pass a snapshot of the current
 * state to addInfo, then change the paint or layout.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class LineView extends EBaseView {

    private TextPaint linePaint;

    // 线的方向 横线：0, 竖线：1
    private int direction = 0;

    // 线的样式, 实线：0, 虚线:1
    private int lineStyle = 0;
    private int lineSize = 1;  // 线的粗细

    public LineView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        lineStyle = info.line_style;
        lineSize = info.line_size;
        linePaint.setStrokeWidth(lineSize);
        linePaint.setPathEffect(lineStyle == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));
        // Thin lines get a box iconHalfHeight tall, moved up by half of it; vertical lines do the
        // same with x, w and iconHalfWidth. Example: iconHalfHeight 20, lineSize 2 and y 100
        // become y 90, h 20.
        if (getViewType() == ViewType.LINE_H && lineSize < iconHalfHeight) {
            info.y -= iconHalfHeight / 2;
            info.h = iconHalfHeight;
        } else if (getViewType() == ViewType.LINE_V && lineSize < iconHalfWidth) {
            info.x -= iconHalfWidth / 2;
            info.w = iconHalfWidth;
        }
        return true;
    }

    @Override
    void drawContent(int offsetX, int offsetY, int bmpW, int bmpH, Canvas canvas) {
        // The clip keeps a thick stroke inside the bmpW by bmpH area; restore undoes both the
        // translate and the clip.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.clipRect(new Rect(0, 0, bmpW, bmpH));
        float startX;
        float startY;
        float stopX;
        float stopY;
        // bmpH / 2 is integer division, so with bmpH 21 the horizontal line sits at y 10.
        if (direction == 0) {
            startX = 0;
            startY = bmpH / 2;
            stopX = bmpW;
            stopY = startY;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        } else {
            startX = bmpW / 2;
            startY = 0;
            stopX = startX;
            stopY = bmpH;
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
        canvas.restore();
    }

    @Override
    public ViewInfo createViewInfo(ViewType viewType) {
        ViewInfo info = super.createViewInfo(viewType);
        info.line_style = lineStyle;
        info.line_size = lineSize;

        // For a thin line the saved box shrinks to the line: y becomes the content middle and h
        // the thickness. Example: top 40, padding 10, h 20 from super and lineSize 2 give y 60, h
        // 2.
        if (getViewType() == ViewType.LINE_H) {
            info.fillet = iconHalfHeight;
            if (lineSize < iconHalfHeight) {
                info.y = getTop() + padding + info.h / 2;
                info.h = lineSize;
            }
        } else if (getViewType() == ViewType.LINE_V) {
            info.fillet = iconHalfWidth;
            if (lineSize < iconHalfWidth) {
                info.x = getLeft() + padding + info.w / 2;
                info.w = lineSize;
            }
        }
        return info;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        linePaint = new TextPaint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineSize);
    }

    @Override
    int getInitHeight() {
        // Horizontal starts max(lineSize, iconHalfHeight) tall and a quarter of the screen wide;
        // vertical swaps the roles.
        return direction == 0 ? Math.max(lineSize, iconHalfHeight) : getScreenHeight() / 4;
    }

    @Override
    int getInitWidth() {
        return direction == 0 ? getScreenWidth() / 4 : Math.max(lineSize, iconHalfWidth);
    }

    public int getLineDirection() {
        return direction;
    }

    public int getLineSize() {
        return lineSize;
    }

    @Override
    public ViewType getViewType() {
        return direction == 0 ? ViewType.LINE_H : ViewType.LINE_V;
    }

    @Override
    public void setAlign(Align align) {
        addInfo(createViewInfo(getViewType()));
        // Size is pinned to the current one so only the margins move.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = getWidth();
        lp.height = getHeight();

        int realLeft;
        int realTop;
        // TOP and LEFT use 0, minus half an icon for a thin line; BOTTOM and RIGHT use screen size
        // minus view size plus one icon. Example: screen height 1000, height 60 and iconHalfHeight
        // 20 give BOTTOM 960 and CENTER_V (1000 - 40) / 2 = 480.
        switch (align) {
            case TOP:
                realLeft = getLeft();
                realTop = direction != 0 || lineSize >= iconHalfHeight ? 0 : 0 - iconHalfHeight / 2;
                break;
            case CENTER_V:
                realLeft = getLeft();
                realTop = getTop() + (getScreenHeight() - (getHeight() - iconHalfHeight)) / 2 - getTop();
                break;
            case BOTTOM:
                realLeft = getLeft();
                realTop = direction != 0 || lineSize >= iconHalfWidth
                        ? getTop() + getScreenHeight() - getBottom() + iconHalfHeight
                        : getTop() + getScreenHeight() - getBottom() + iconHalfHeight + iconHalfHeight / 2;
                break;
            case LEFT:
                realLeft = direction != 1 || lineSize >= iconHalfWidth ? 0 : 0 - iconHalfWidth / 2;
                realTop = getTop();
                break;
            case RIGHT:
                realLeft = direction != 1 || lineSize >= iconHalfWidth
                        ? getLeft() + getScreenWidth() - getRight() + iconHalfWidth
                        : getLeft() + getScreenWidth() - getRight() + iconHalfWidth + iconHalfWidth / 2;
                realTop = getTop();
                break;
            case CENTER_H:
                realLeft = getLeft() + (getScreenWidth() - (getWidth() - iconHalfWidth)) / 2 - getLeft();
                realTop = getTop();
                break;
            default:
                realLeft = getLeft();
                realTop = getTop();
                break;
        }
        lp.setMargins(realLeft, realTop, 0, 0);
        setLayoutParams(lp);
    }

    public void setLineDirection(int direction) {
        // direction changes before the layout check, so with no layout params only the type flips;
        // otherwise width and height swap in place. No snapshot is recorded.
        if (direction == this.direction) return;
        int old_w = getWidth();
        int old_h = getHeight();
        this.direction = direction;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) return;
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = old_h;
        lp.height = old_w;
        setLayoutParams(lp);
    }

    public void setLineSize(int size) {
        if (size == lineSize) return;
        // Snapshot precedes the change so it holds the old thickness.
        addInfo(createViewInfo(getViewType()));
        lineSize = size;
        linePaint.setStrokeWidth(lineSize);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = getWidth();
        // Thickness plus padding on both sides and one more icon: padding 10, iconHalfHeight 20
        // and lineSize 5 give 20 + 20 + 20 = 60, while lineSize 30 gives 70.
        lp.height = Math.max(lineSize, iconHalfHeight) + padding * 2 + iconHalfHeight;
        if (direction == 1) {
            lp.width = Math.max(lineSize, iconHalfWidth) + padding * 2 + iconHalfWidth;
            lp.height = getHeight();
        }
        // The new box is applied whenever its size differs from the current one.
        // Otherwise the line only redraws.
        if (lp.width != getWidth() || lp.height != getHeight()) {
            setLayoutParams(lp);
        } else {
            invalidate();
        }
    }

    public void setLineStyle(int style) {
        if (style == lineStyle) return;
        addInfo(createViewInfo(getViewType()));
        lineStyle = style;
        // Style 0 is solid; any other value dashes 30 on, 10 off.
        linePaint.setPathEffect(lineStyle == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));
        invalidate();
    }

}
