/*
 * Draws a barcode bitmap stretched to fill the element's content box, and keeps the barcode
 * settings so they can be saved to and restored from a ViewInfo. The bitmap comes from
 * BarcodeUtils.createBarcodeWithText, built from the text, format, showText, textSize, fakeBold
 * and underLine fields. Each setter that changes one of these fields first passes a ViewInfo
 * snapshot of the current state to addInfo, then updates the field and calls refreshBitmap.
 * refreshBitmap rebuilds the bitmap and enlarges the layout so the bitmap, padding and icon margin
 * fit. updateInfo copies the same fields in without rebuilding, and createViewInfo writes them
 * out.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class BarCodeView extends EBaseView {

    private Bitmap bitmap;
    private String barcodeFormat = "CODE_128";
    private Matrix matrix = new Matrix();
    private Paint paint2;
    private String text = "12345678";
    private boolean showText = true;
    private int textSize;
    private int serType = 0;
    private int serNum = 1;
    private boolean fakeBold = false;
    private boolean underLine = false;
    private float scaleX = 1, scaleY = 1;

    public BarCodeView(Context context, float scale) {
        super(context, scale);
    }

    /**
     * Rebuilds the bitmap, then sizes the view so each dimension is at least the bitmap plus
     * padding on both sides and the icon half-size, and never smaller than it is now. For example,
     * a 300-wide bitmap with padding 10, iconHalfWidth 20 and a current width of 250 gives w =
     * max(300, 250 - 40) = 300, so the new width is 340.
     */
    private void refreshBitmap() {
        bitmap = BarcodeUtils.createBarcodeWithText(text, barcodeFormat, showText, textSize, fakeBold, underLine);
        // With no bitmap, drawContent draws nothing, so the size is left alone and the view is
        // only redrawn.
        if (bitmap == null) {
            invalidate();
            return;
        }
        int w = Math.max(bitmap.getWidth(), getWidth() - padding * 2 - iconHalfWidth);
        int h = Math.max(getHeight() - padding * 2 - iconHalfHeight, bitmap.getHeight());
        int right = getLeft() + w + padding * 2 + iconHalfWidth;
        int bottom = getTop() + h + padding * 2 + iconHalfHeight;
        // If the computed edges equal the current ones, a redraw is enough; otherwise new layout
        // params trigger a relayout, which redraws as well.
        if (right != getRight() || bottom != getBottom()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            // Setting the margins to the current left and top keeps the view in place while its
            // size changes.
            lp.setMargins(getLeft(), getTop(), 0, 0);
            lp.width = right - getLeft();
            lp.height = bottom - getTop();
            setLayoutParams(lp);
        } else {
            invalidate();
        }
    }

    /**
     * Restores a saved state without rebuilding: info.bitmap is used as it is, and showText is
     * true only when hri is 2. Underline and bold are matched case-insensitively against "on" and
     * "bold", so any other value, including null, turns them off.
     */
    @Override
    boolean updateInfo(ViewInfo info) {
        serType = info.serialize;
        serNum = info.num;
        text = info.v;
        textSize = info.font_size;
        showText = info.hri == 2;
        barcodeFormat = info.code;
        bitmap = info.bitmap;
        underLine = "on".equalsIgnoreCase(info.font_underline);
        fakeBold = "bold".equalsIgnoreCase(info.font_weight);
        return true;
    }

    /**
     * Scales the bitmap separately in x and y so it exactly fills the w by h box at (left, top).
     */
    @Override
    void drawContent(int left, int top, int w, int h, Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        scaleX = w * 1.0f / bitmap.getWidth();
        scaleY = h * 1.0f / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate((w - bitmap.getWidth() * scaleX) / 2, 0);
        canvas.drawBitmap(bitmap, matrix, paint2);
        canvas.restore();
    }

    /**
     * Mirrors updateInfo: hri becomes 2 or 0, weight "bold" or "normal", and underline "on" or
     * "off", so a round trip through updateInfo gives back the same settings.
     */
    @Override
    public ViewInfo createViewInfo(ViewType type) {
        ViewInfo info = super.createViewInfo(type);
        info.v = text;
        info.hri = showText ? 2 : 0;
        info.code = barcodeFormat;
        info.font_size = textSize;
        info.bitmap = bitmap;
        info.font_weight = fakeBold ? "bold" : "normal";
        info.font_underline = underLine ? "on" : "off";
        info.serialize = serType;
        info.num = serNum;
        return info;
    }

    /**
     * Sets the defaults (size 24, CODE_128, text shown, no bold or underline) and builds the first
     * bitmap, which getInitWidth and getInitHeight use for the starting size.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        textSize = 24;
        if (TextUtils.isEmpty(text)) {
            text = "12345678";
        }
        barcodeFormat = "CODE_128";
        bitmap = BarcodeUtils.createBarcodeWithText(text, "CODE_128", true, textSize, false, false);
    }

    public String getBarcodeFormat() {
        return barcodeFormat;
    }

    @Override
    int getInitHeight() {
        // Without a bitmap the view starts at 200 by 100.
        return bitmap == null ? 100 : bitmap.getHeight();
    }

    @Override
    int getInitWidth() {
        return bitmap == null ? 200 : bitmap.getWidth();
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

    public int getTextSize() {
        return textSize;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.BAR_CODE;
    }

    public boolean isFakeBold() {
        return fakeBold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    /**
     * bf must not be null, because equals is called on it. The snapshot is taken before the format
     * changes, so it holds the old format.
     */
    public void setBarcodeFormat(String bf) {
        if (bf.equals(barcodeFormat)) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        barcodeFormat = bf;
        bitmap = BarcodeUtils.createBarcodeWithText(text, bf, showText, textSize, fakeBold, underLine);
        refreshBitmap();
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        if (fakeBoldText == fakeBold) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        fakeBold = fakeBoldText;
        refreshBitmap();
    }

    /**
     * The serial settings are only stored and exported; they record no snapshot and cause no
     * redraw.
     */
    public void setSerNum(int serNum) {
        this.serNum = serNum;
    }

    public void setSerType(int serType) {
        this.serType = serType;
    }

    public void setShowText(boolean b) {
        if (showText == b) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        showText = b;
        refreshBitmap();
    }

    public void setText(String t) {
        // Null is stored as the empty string, so passing null when the text is already empty
        // counts as no change.
        if (TextUtils.isEmpty(t)) {
            t = "";
        }
        if (t.equals(text)) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        text = t;
        refreshBitmap();
    }

    public void setTextSize(int size) {
        // Compares against getTextSize, which returns textSize, and otherwise follows the same
        // snapshot-then-rebuild order as the other setters.
        if (size == getTextSize()) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        textSize = size;
        refreshBitmap();
    }

    public void setUnderLine(boolean underLine) {
        if (underLine == this.underLine) {
            return;
        }
        addInfo(createViewInfo(getViewType()));
        this.underLine = underLine;
        refreshBitmap();
    }
}
