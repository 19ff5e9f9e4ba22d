/*
 * Draws one line of black text centred vertically in its content area and sizes the view to the
 * text's measured bounds plus padding on each side. textSize is held multiplied by the view scale,
 * while getTextSize and setTextSize use the unscaled size rounded by BarcodeUtils.nearestFontSize.
 * Most setters snapshot the current state with addInfo, change textPaint, remeasure bounds, then
 * relayout or just redraw.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class TextElementView extends EBaseView {

    protected String text;
    public String fontName = "宋体";
    private int textSize;   // 该大小为乘以放大系数之后的，非真实像素
    private int serType = 0;
    private int serNum = 1;
    private TextPaint textPaint;
    private Rect bounds;

    public TextElementView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        serType = info.serialize;
        serNum = info.num;
        text = info.v;
        textSize = info.font_size;
        // Flags come from strings matched case-insensitively, "on" for underline and "bold" for
        // weight; any other value clears them.
        textPaint.setUnderlineText("on".equalsIgnoreCase(info.font_underline));
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText("bold".equalsIgnoreCase(info.font_weight));
        // Only a box with zero width or height is filled in from the measured text; empty text
        // leaves it as it is.
        if (info.w == 0 || info.h == 0) {
            if (!TextUtils.isEmpty(text)) {
                bounds = BarcodeUtils.getTextBounds(text, textPaint);
                info.w = bounds.width();
                info.h = bounds.height();
            }
        }
        return true;
    }

    @Override
    void drawContent(int offsetX, int offsetY, int bmpW, int bmpH, Canvas canvas) {
        if (TextUtils.isEmpty(text)) return;
        // The baseline is shifted so the glyphs' middle meets the area's middle: ascent -20 and
        // descent 6 give 7, so the baseline is offsetY + bmpH / 2 + 7.
        float offsetYHalf = Math.abs(textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(text, offsetX, offsetY + (bmpH / 2) + offsetYHalf, textPaint);
    }

    @Override
    public ViewInfo createViewInfo(ViewType viewType) {
        ViewInfo info = super.createViewInfo(viewType);
        info.v = text;
        info.font_name = fontName;
        info.font_size = textSize;
        info.font_weight = textPaint.isFakeBoldText() ? "bold" : "normal";
        info.font_underline = textPaint.isUnderlineText() ? "on" : "off";
        info.serialize = serType;
        info.num = serNum;
        return info;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Default size is 24 scaled, e.g. 36 at scale 1.5; a placeholder text is used when none
        // was set.
        textSize = Math.round(24 * getScale());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        if (TextUtils.isEmpty(text)) text = "请输入文本内容";
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
    }

    @Override
    int getInitHeight() {
        return bounds.height();
    }

    @Override
    int getInitWidth() {
        return bounds.width();
    }

    public int getSerNum() {
        return serNum;
    }

    public int getSerType() {
        return serType;
    }

    public String getText() {
        return text;
    }

    /**
     * Example: textSize 36 at scale 1.5 gives nearestFontSize(24).
     */
    public int getTextSize() {
        // 按放大系数换算回字号
        return BarcodeUtils.nearestFontSize((textSize + 0)
                / getScale());
    }

    @Override
    public ViewType getViewType() {
        return ViewType.TEXT;
    }

    @Override
    public void updateLayout(float oldScale, float newScale, int templateWidth, int templateHeight) {
        ViewInfo info = createViewInfo(getViewType());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Position scales by newScale / oldScale: x 100 going from 1.0 to 2.0 becomes 200, and the
        // left margin is that minus padding; the font size is snapped to the nearest unscaled
        // size, then multiplied by newScale.
        int realLeft = (int) (info.x * newScale / oldScale);
        int realTop = (int) (info.y * newScale / oldScale) - padding;
        textSize = Math.round(
                (BarcodeUtils.nearestFontSize((info.font_size - 0)
                        / oldScale)
                        + 0) * newScale);
        textPaint.setTextSize(textSize);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        lp.setMargins(realLeft - padding, realTop, 0, 0);
        lp.width = bounds.width() + padding * 2;
        lp.height = bounds.height() + padding * 2;
        setLayoutParams(lp);
    }

    public boolean isBold() {
        return textPaint.isFakeBoldText();
    }

    public boolean isUnderline() {
        return textPaint.isUnderlineText();
    }

    public void setFakeBoldText(boolean bold) {
        if (bold == textPaint.isFakeBoldText()) return;
        addInfo(createViewInfo(getViewType()));
        textPaint.setFakeBoldText(bold);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = bounds.width() + padding * 2;
        lp.height = bounds.height() + padding * 2;
        if (lp.width == getWidth() && lp.height == getHeight()) {
            invalidate();
        } else {
            setLayoutParams(lp);
        }
    }

    @Override
    public void setScale(boolean zoomIn) {
        // Doubles or halves the unscaled size, clamped to 12..48: 20 zooms to 40, 30 to 48, and 20
        // shrinks to 12.
        int realSize = getTextSize();
        if (zoomIn) {
            realSize *= 2;
            realSize = realSize > 48 ? 48 : realSize;
        } else {
            realSize /= 2;
            realSize = realSize < 12 ? 12 : realSize;
        }
        setTextSize(realSize);
    }

    public void setSerNum(int num) {
        this.serNum = num;
    }

    public void setSerType(int type) {
        this.serType = type;
    }

    public void setStrikeThruText(boolean strikeThru) {
        // Changes the paint and bounds only: no snapshot, relayout or redraw.
        textPaint.setStrikeThruText(strikeThru);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        if (text.equals(this.text)) return;
        addInfo(createViewInfo(getViewType()));
        this.text = text;
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = bounds.width() + padding * 2;
        // Width follows the new text while the height is kept.
        lp.height = getHeight();
        setLayoutParams(lp);
    }

    public void setTextSize(int size) {
        // size is an unscaled font size; it is compared with getTextSize and stored multiplied by
        // the scale, so 20 at scale 1.5 becomes 30.
        if (size == getTextSize()) return;
        addInfo(createViewInfo(getViewType()));
        textSize = Math.round((size + 0) * getScale());
        textPaint.setTextSize(textSize);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = bounds.width() + padding * 2;
        lp.height = bounds.height() + padding * 2;
        setLayoutParams(lp);
    }

    public void setTextSkewX(float textSkewX) {
        textPaint.setTextSkewX(textSkewX);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
    }

    public void setTypeface(Typeface typeface) {
        // Records no snapshot and always relayouts, even when the size is unchanged.
        textPaint.setTypeface(typeface);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(getLeft(), getTop(), 0, 0);
        lp.width = bounds.width() + padding * 2;
        lp.height = bounds.height() + padding * 2;
        setLayoutParams(lp);
    }

    public void setUnderLine(boolean b) {
        if (b == textPaint.isUnderlineText()) return;
        addInfo(createViewInfo(getViewType()));
        // Underline does not resize the view, so only a redraw follows.
        textPaint.setUnderlineText(b);
        bounds = BarcodeUtils.getTextBounds(text, textPaint);
        invalidate();
    }

}
