/*
 * Shows a code image for its text in a chosen format (QR_CODE by default), keeping text, format,
 * bitmap and the serialize/num values in step with a ViewInfo through updateInfo and
 * createViewInfo. setText and setBarcodeFormat snapshot the old state with addInfo, rebuild the
 * bitmap at the content width and redraw.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

/**
 * Shows a barcode bitmap made by BarcodeUtils.createQrCodeBitmap, stretched to fill the content area.
 */
public class QrCodeView extends EBaseView {

    private Paint bitmapPaint;
    private Bitmap barcodeBitmap;
    private String text = "12345678";
    private String barcodeFormat = "QR_CODE";
    private int serType = 0;
    private int serNum = 1;

    public QrCodeView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        serType = info.serialize;
        serNum = info.num;
        // The bitmap is taken from info as it is; it is not rebuilt from text and code here.
        barcodeBitmap = info.bitmap;
        text = info.v;
        barcodeFormat = info.code;
        if (TextUtils.isEmpty(barcodeFormat)) {
            barcodeFormat = "QR_CODE";
        }
        return true;
    }

    @Override
    void drawContent(int offsetX, int offsetY, int bmpW, int bmpH, Canvas canvas) {
        if (barcodeBitmap == null) return;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // 将条码图片缩放到控件的显示区域
        float scaleX = bmpW * 1.0f / barcodeBitmap.getWidth();
        // Each axis scales on its own, so the aspect ratio is not kept: a 100 by 100 bitmap in a
        // 200 by 150 area gets 2.0 by 1.5.
        float scaleY = bmpH * 1.0f / barcodeBitmap.getHeight();
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(barcodeBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    @Override
    public ViewInfo createViewInfo(ViewType viewType) {
        ViewInfo info = super.createViewInfo(viewType);
        info.v = text;
        info.code = barcodeFormat;
        info.bitmap = barcodeBitmap;
        info.serialize = serType;
        info.num = serNum;
        return info;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        if (TextUtils.isEmpty(text)) text = "12345678";
        barcodeFormat = "QR_CODE";
        // While barcodeBitmap is null getInitWidth returns 200, so the first bitmap is built 200
        // wide; the format is forced to QR_CODE here.
        barcodeBitmap = BarcodeUtils.createQrCodeBitmap(text, barcodeFormat, getInitWidth());

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    public String getBarcodeFormat() {
        return barcodeFormat;
    }

    @Override
    int getInitHeight() {
        // Square box: 200 before a bitmap exists, then a quarter of the screen width on both
        // sides.
        return barcodeBitmap == null ? 200 : getScreenWidth() / 4;
    }

    @Override
    int getInitWidth() {
        return barcodeBitmap == null ? 200 : getScreenWidth() / 4;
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

    @Override
    public ViewType getViewType() {
        return ViewType.QR_CODE;
    }

    public void setBarcodeFormat(String barcodeFormat) {
        // barcodeFormat must be non-null, since equals is called on it. The new bitmap matches the
        // content width: width 300, padding 10 and iconHalfWidth 20 give 260.
        if (barcodeFormat.equals(this.barcodeFormat)) return;
        addInfo(createViewInfo(getViewType()));
        this.barcodeFormat = barcodeFormat;
        barcodeBitmap = BarcodeUtils.createQrCodeBitmap(text, barcodeFormat, getWidth() - padding * 2 - iconHalfWidth);
        invalidate();
    }

    public void setSerNum(int num) {
        // Stored without an addInfo snapshot or a redraw.
        this.serNum = num;
    }

    public void setSerType(int type) {
        this.serType = type;
    }

    public void setText(String text) {
        // Null or empty text is passed on as "" rather than the default.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        if (text.equals(this.text)) return;
        addInfo(createViewInfo(getViewType()));
        this.text = text;
        barcodeBitmap = BarcodeUtils.createQrCodeBitmap(text, barcodeFormat, getWidth() - padding * 2 - iconHalfWidth);
        invalidate();
    }

}
