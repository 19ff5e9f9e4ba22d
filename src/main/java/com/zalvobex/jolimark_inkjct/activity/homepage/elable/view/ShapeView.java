/*
 * Draws a black rounded rectangle (shape 0) or a circle (any other shape) inside its content area,
 * outlined or filled, solid or dashed. Line style, thickness, shape, fill and corner radius
 * round-trip through ViewInfo, with fill_type 1 meaning filled and fillet holding the corner
 * radius. Each setter snapshots the current state via addInfo, updates the paint or field and
 * invalidates.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class ShapeView extends EBaseView {

    private Paint shapePaint;

    private int shape = 0;
    private int lineStyle = 0;
    private int lineSize = 1;
    private boolean filled = false;
    private int round;

    public ShapeView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        lineStyle = info.line_style;
        lineSize = info.line_size;
        shape = info.shape;
        filled = info.fill_type == 1;
        round = info.fillet;
        shapePaint.setStrokeWidth(lineSize);
        // Style 0 is solid; any other value dashes 30 on, 10 off.
        shapePaint.setPathEffect(lineStyle == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));
        shapePaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        return true;
    }

    @Override
    void drawContent(int offsetX, int offsetY, int maxWidth, int maxHeight, Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);

        if (shape == 0) {
            // An outline is inset by half the stroke so it stays inside the area: lineSize 4 draws
            // the rectangle from 2 to maxWidth - 2.
            int offset = filled ? 0 : lineSize / 2;
            RectF rect = new RectF(offset, offset, maxWidth - offset, maxHeight - offset);
            canvas.drawRoundRect(rect, round, round, shapePaint);
        } else {
            // The circle fits the shorter side and is centred; 100 by 80 with lineSize 4 gives
            // radius (80 - 4) / 2 = 38 at (50, 40), or 40 when filled.
            int min = Math.min(maxWidth, maxHeight);
            int radius = filled ? min / 2 : (min - lineSize) / 2;
            canvas.drawCircle(maxWidth / 2, maxHeight / 2, radius, shapePaint);
        }

        canvas.restore();
    }

    @Override
    public ViewInfo createViewInfo(ViewType viewType) {
        ViewInfo info = super.createViewInfo(viewType);
        info.line_style = lineStyle;
        info.line_size = lineSize;
        info.shape = shape;
        info.fill_type = filled ? 1 : 0;
        info.fillet = round;
        return info;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shapePaint = new TextPaint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(Color.BLACK);
        shapePaint.setStyle(Paint.Style.STROKE);
        // init starts every shape as a 1-pixel outline.
        lineSize = 1;
        shapePaint.setStrokeWidth(lineSize);
    }

    @Override
    int getInitHeight() {
        // Starts as a square, a quarter of the screen width on each side.
        return getScreenWidth() / 4;
    }

    @Override
    int getInitWidth() {
        return getScreenWidth() / 4;
    }

    public int getRound() {
        return round;
    }

    public int getShape() {
        return shape;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SHAPE;
    }

    public void setFill(boolean fill) {
        if (fill == filled) return;
        addInfo(createViewInfo(getViewType()));
        filled = fill;
        // Fill swaps the paint between FILL and STROKE; drawContent also drops the stroke inset
        // when filled.
        shapePaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    public void setLineSize(int size) {
        if (size == lineSize) return;
        addInfo(createViewInfo(getViewType()));
        lineSize = size;
        // Thickness changes only the paint; the view's box keeps its size.
        shapePaint.setStrokeWidth(lineSize);
        invalidate();
    }

    public void setLineStyle(int style) {
        if (style == lineStyle) return;
        addInfo(createViewInfo(getViewType()));
        lineStyle = style;
        shapePaint.setPathEffect(lineStyle == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));
        invalidate();
    }

    public void setRound(int round) {
        if (round == this.round) return;
        // Recorded before the change, so undo brings back the old radius.
        addInfo(createViewInfo(getViewType()));
        this.round = round;
        invalidate();
    }

    public void setShape(int shape) {
        if (shape == this.shape) return;
        // As in setRound, the recorded info holds the old shape.
        addInfo(createViewInfo(getViewType()));
        this.shape = shape;
        invalidate();
    }

}
