/*
 * Renders a list of label elements off the UI thread into a preview bitmap, a printable template
 * bitmap and/or a JSON save string, then hands the resulting DrawInfo to the callback on the main
 * thread. doInBackground turns the requested label size into bitmap pixels and picks outputs by
 * mode. Each bitmap builder walks the element list through drawElement, which dispatches on
 * element type to a drawer that maps view coordinates to pixels by dividing by scale. Serial
 * elements have their trailing number shifted by offsetSerial, using the count passed as the
 * fourth parameter. The scale, list, mode and callback fields are set once in the constructor and
 * read by every step.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.DrawInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.SaveLable;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.DrawInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarcodeUtils;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.base.YMApp;

import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class LabelDrawTask extends AsyncTask<Integer, Integer, DrawInfo> {
    /**
     * Divisor that converts view units into bitmap pixels; every position, size and font size
     * below is divided by it, so it must not be zero.
     */
    private float scale;
    private List<ViewInfo> viewInfos;
    private DrawInfoCallback callback;
    /**
     * Selects the outputs in doInBackground: 0 for the preview only, 1 for template plus JSON,
     * anything else for all three.
     */
    private int mode;

    /**
     * The list is stored by reference; serializeLabels works on copies of its objects.
     */
    public LabelDrawTask(List<ViewInfo> viewInfos, float scale, int mode, DrawInfoCallback callback) {
        this.viewInfos = viewInfos;
        this.scale = scale;
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Rounds up to the next multiple of 8 by stepping one at a time, e.g. 333 becomes 336 and 0
     * stays 0.
     */
    private int alignTo8(int value) {
        if (value % 8 == 0) {
            return value;
        } else {
            while (value % 8 != 0) {
                value++;
            }
            return value;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    //参数: 标签宽度, 标签高度, 标签圆角, 序列号偏移次数
    @Override
    protected DrawInfo doInBackground(Integer... params) {
        // Callers must pass four values. Width and height are divided by scale and truncated, e.g.
        // 500 at scale 1.5 gives 333, which alignTo8 then raises to 336.
        int labelWidth = (int) (params[0] / scale);
        int labelHeight = (int) (params[1] / scale);
        // The corner radius is used as given, without dividing by scale.
        int radius = params[2];
        int diffCount=params[3];
        int width = alignTo8(labelWidth);
        int height =alignTo8(labelHeight);
        DrawInfo drawInfo=new DrawInfo();
        //0: 仅预览图; 1: 模版图; 其他: 预览图与模版图
        if (mode==0){
            // In this mode the model bitmap and json are not set here.
            drawInfo.previewBitmap=createPreviewBitmap(width,height,radius,viewInfos,diffCount);
        }else if (mode==1){
            drawInfo.modelBitmap=createModelBitmap(width,height,radius,viewInfos,diffCount);

            // Built from the same caller list after the template is drawn; serializeLabels copies
            // the elements first, so the drawing above sees the unchanged values.
            drawInfo.json=serializeLabels(scale,viewInfos);
        }else {
            drawInfo.previewBitmap=createPreviewBitmap(width,height,radius,viewInfos,diffCount);
            // As in mode 1, this model bitmap gets the sizes divided by scale and aligned to 8.
            drawInfo.modelBitmap=createModelBitmap(width,height,radius,viewInfos,diffCount);

            drawInfo.json=serializeLabels(scale,viewInfos);
        }

        return drawInfo;
    }


    /**
     * 创建预览bitmap
     *
     * @param width  标签宽度
     * @param height 标签高度
     * @param radius 标签圆角
     * @param list   元素列表
     * @return 返回bitmap
     */
    private Bitmap createPreviewBitmap(int width, int height, int radius, List<ViewInfo> list, int details) {
        // A zero size after alignment yields no bitmap instead of letting createBitmap fail.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //设置标签颜色为透明
        canvas.drawARGB(0, 0, 0, 0);
        //设置标签背景颜色
        Rect rect = new Rect(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(rect);
        // Painting a white rounded rectangle over the transparent canvas leaves the corners
        // outside the radius transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        for (ViewInfo viewInfo : list) {
            drawElement(canvas, viewInfo,details);
        }
        // The 2 px light grey outline is drawn after the elements, so it sits on top of anything
        // reaching the edge.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffebebeb);
        canvas.drawRoundRect(new RectF(0,0,width,height),radius,radius,paint);
        return bitmap;
    }

    /**
     * 生成模版图片
     *
     * @param width  宽度
     * @param height 高度
     * @param radius 圆角
     * @return 返回图片
     */

    private Bitmap createModelBitmap(int width, int height, int radius, List<ViewInfo> list, int details) {
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The template is an opaque white rectangle with no rounded corners and no outline.
        canvas.drawRGB(255, 255, 255);

        for (ViewInfo viewInfo : list) {
            // Only fixed content goes into the template: elements with a nonzero serialize value
            // and date or time elements are skipped, the same ones serializeLabels marks with
            // isModel 0. Because only serialize 0 elements pass, the details count handed on never
            // changes their content.
            if (viewInfo.serialize==0&&viewInfo.type != EBaseView.ViewType.DATE && viewInfo.type!= EBaseView.ViewType.TIME) {
                drawElement(canvas, viewInfo,details);
            }
        }
        return bitmap;
    }

    /**
     * 画条形码条
     */
    private void drawBarCode(Canvas canvas, ViewInfo viewInfo,int details) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        int minFontSize = 0;
        int maxFontSize = viewInfo.font_size;
        // Font size is divided by scale and snapped by nearestFontSize; minFontSize is 0, so the
        // subtraction leaves font_size unchanged.
        int textSize = BarcodeUtils.nearestFontSize((float) (maxFontSize - minFontSize) / scale);
        boolean underline = "on".equalsIgnoreCase(viewInfo.font_underline);
        boolean bold = "bold".equalsIgnoreCase(viewInfo.font_weight);
        // The human-readable text under the bars is shown only when hri equals 2.
        boolean textShow= viewInfo.hri == 0x2;
        boolean isSerialize=viewInfo.serialize>0;
        String content = viewInfo.v;
        // Serial barcodes get their number shifted only when the offset count is positive and
        // serialize is positive.
        if (details>0&&isSerialize) {
            content = offsetSerial(viewInfo.v, viewInfo.num, details, viewInfo.serialize);
        }
        Bitmap bitmap = BarcodeUtils.createBarcodeWithText(content, viewInfo.code, textShow, textSize, bold , underline);

        if (bitmap == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.save();
        canvas.translate(left, top);
        Matrix matrix = new Matrix();
        // The generated barcode is stretched independently on each axis to fill the element box,
        // so its aspect ratio follows the box.
        float scaleX = 1.0f * width / bitmap.getWidth();
        float scaleY = 1.0f * height / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        float translateX = (width - bitmap.getWidth() * scaleX) / 2;
        matrix.postTranslate(translateX, 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * 画二维码
     */
    private void drawQrCode(Canvas canvas, ViewInfo viewInfo,int details) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width =Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        String level = viewInfo.code;
        boolean isSerialize=viewInfo.serialize>0;
        String content = viewInfo.v;
        if (details>0&&isSerialize) {
            content = offsetSerial(viewInfo.v, viewInfo.num, details, viewInfo.serialize);
        }
        // The error-correction level comes from the code field, and the QR bitmap is requested at
        // the box width before being scaled to the full box.
        Bitmap bitmap = BarcodeUtils.createQrCodeBitmap(content, level, width);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * 画签名
     */
    private void drawSign(Canvas canvas, ViewInfo viewInfo) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = null;



        try {
            // Glide loads the image synchronously with submit().get(), blocking this background
            // thread. The requested size is the unscaled w and h; the canvas scale below fits the
            // result into the pixel box.
            bitmap = Glide.with(YMApp.getContext())
                    .asBitmap()
                    .load(viewInfo.v)
                    .submit(viewInfo.w,viewInfo.h)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            bitmap=null;
        }
        // A failed or interrupted load leaves the signature out without stopping the other
        // elements.
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * 画图片
     */
    private void drawImage(Canvas canvas, ViewInfo viewInfo) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The pixel box size is handed to the loader; a null result skips the image.
        Bitmap bitmap = BitmapUtils.loadSampledBitmap(viewInfo.v, width, height);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * 画形状
     */
    private void drawShape(Canvas canvas, ViewInfo viewInfo) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(viewInfo.line_size);

        // Any nonzero line_style draws dashes of 30 on and 10 off; the stroke width and corner
        // radius are used without dividing by scale, and the paint keeps its default black colour.
        paint.setPathEffect(viewInfo.line_style == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));
        paint.setStyle(viewInfo.fill_type == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.save();
        canvas.translate(left, top);
        // A stroke straddles its path, so an outline is inset by half the line width to stay
        // inside the box, e.g. line_size 4 in a 100 by 50 box gives the rectangle 2,2 to 98,48. A
        // fill needs no inset.
        int offset = viewInfo.line_size / 2;
        if (viewInfo.fill_type == 1) {
            offset = 0;
        }
        RectF rectF = new RectF(offset, offset, width - offset, height - offset);

        canvas.drawRoundRect(rectF, viewInfo.fillet, viewInfo.fillet, paint);
        canvas.restore();
    }

    /**
     * 画直线
     */
    private void drawLine(Canvas canvas, ViewInfo viewInfo) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.BLACK);

        paint.setStrokeWidth(viewInfo.line_size);

        paint.setPathEffect(viewInfo.line_style == 0 ? null : new DashPathEffect(new float[]{30, 10}, 0));

        // When fillet exceeds the line width, the box across the line is widened to fillet and
        // shifted back by half, keeping its centre: top 40 with fillet 10 becomes top 35 and
        // height 10, so the line at y 5 lands at 40 again.
        if (viewInfo.type == EBaseView.ViewType.LINE_H) {
            int line = viewInfo.line_size;
            int fillet = viewInfo.fillet;
            if (line < fillet) {
                top -= fillet / 2;
                height = fillet;
            }
        } else if (viewInfo.type == EBaseView.ViewType.LINE_V) {
            int line = viewInfo.line_size;
            int fillet = viewInfo.fillet;
            if (line < fillet) {
                left -= fillet / 2;
                width = fillet;
            }
        }
        canvas.save();
        canvas.translate(left, top);
        // Clipping to the box keeps a wide stroke from spilling past the element's bounds.
        canvas.clipRect(new Rect(0, 0, width, height));
        float startX = 0;
        float startY = 0;
        float stopX = 0;
        float stopY = 0;

        // A horizontal line runs the full width at half the box height; every other type takes the
        // else branch and draws a vertical line at half the width. Both halves use integer
        // division.
        if (viewInfo.type == EBaseView.ViewType.LINE_H) {
            startY = height / 2;
            stopX = width;
            stopY = startY;
        } else {
            startX = width / 2;
            stopX = startX;
            stopY = height;
        }
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        canvas.restore();
    }

    /**
     * 画文字
     */
    private void drawText(Canvas canvas, ViewInfo viewInfo,int details) {
        int left = Math.round(viewInfo.x / scale);
        int top = Math.round(viewInfo.y / scale);
        int width = Math.round(viewInfo.w / scale);
        int height = Math.round(viewInfo.h / scale);
        int minFontSize = 0;
        int maxFontSize = viewInfo.font_size;
        int textSize = BarcodeUtils.nearestFontSize((float) (maxFontSize - minFontSize) / scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);

        paint.setUnderlineText("on".equalsIgnoreCase(viewInfo.font_underline));
        paint.setFakeBoldText("bold".equalsIgnoreCase(viewInfo.font_weight));
        boolean isSerialize=viewInfo.serialize>0;
        String content = viewInfo.v;
        // An empty or null value draws nothing, and returns before any serial offset is applied.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        BarcodeUtils.getTextBounds(content, paint);
        // The serial offset is applied to the raw value, so serial text with no digits comes back
        // unchanged from offsetSerial.
        if (details>0&&isSerialize) {
            content = offsetSerial(viewInfo.v, viewInfo.num, details, viewInfo.serialize);
            BarcodeUtils.getTextBounds(content, paint);
        }

        canvas.save();
        canvas.translate(left, top);
        //计算偏移
        float paddingLeft = 0, paddingTop = 0;
        //计算基准线
        float baseLineY = Math.abs(paint.ascent() + paint.descent())/2;

        // Ascent is negative and descent positive, so half their summed magnitude moves the
        // baseline down to centre the glyphs vertically. For example ascent -28 and descent 7 give
        // 10.5, so in a 40 px box the baseline is 20 + 10.5 = 30.5. Text starts at the box's left
        // edge.
        paddingTop=height/2+paddingTop+baseLineY;//适用于居中

        canvas.drawText(content, paddingLeft, paddingTop, paint);
        canvas.restore();
    }

    private void drawElement(Canvas canvas, ViewInfo viewInfo,int details) {
        // Types with no case of their own, such as DATE and TIME, fall through to the default
        // branch and are drawn as text.
        switch (viewInfo.type) {
            case TEXT:
                drawText(canvas, viewInfo,details);
                break;
            case BAR_CODE:
                drawBarCode(canvas, viewInfo, details);
                break;
            case SIGN:
                drawSign(canvas, viewInfo);
                break;
            case QR_CODE:
                drawQrCode(canvas, viewInfo,details);
                break;
            case IMG:
                drawImage(canvas, viewInfo);
                break;
            case LINE_H:
            case LINE_V:
                drawLine(canvas, viewInfo);
                break;
            case SHAPE:
                drawShape(canvas, viewInfo);
                break;
            default:
                drawText(canvas, viewInfo, details);
                break;
        }
    }

    /**
     * Works on copies of the caller's ViewInfo objects, so the list still renders (the preview
     * pages) and can be saved again. Positions, sizes and font sizes are divided by scale, image
     * paths are replaced by Base64 and bitmaps are cleared.
     */
    private String serializeLabels(float scale, List<ViewInfo> list) {
        SaveLable saveLable = new SaveLable();
        List<ViewInfo> copies = new ArrayList<>();
        for (ViewInfo source : list) {
            // Each element is written to a Parcel and read back; setDataPosition(0) rewinds before
            // createFromParcel reads, and recycle returns the Parcel to the pool once the copy is
            // made.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copies.add(ViewInfo.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        list = copies;

        for (ViewInfo viewInfo : list) {
            // At scale 1.0 the division is skipped, so stored positions and sizes equal the view
            // values.
            if (scale != 1.0f) {

                viewInfo.x = Math.round(viewInfo.x / scale);
                viewInfo.y = Math.round(viewInfo.y / scale);
                viewInfo.w = Math.round(viewInfo.w / scale);
                viewInfo.h = Math.round(viewInfo.h / scale);
            }
            // isModel is 1 for fixed content and 0 for serial, date and time elements, matching
            // what createModelBitmap leaves out.
            viewInfo.isModel = 1;
            if (viewInfo.serialize != 0) {
                viewInfo.isModel = 0;
            }
            // Images are stored inline as Base64 loaded at the scaled size, and the source bitmap
            // is recycled once encoded. If loading fails, the value becomes an empty string.
            if (viewInfo.type == EBaseView.ViewType.IMG) {
                Bitmap sourceBitmap = BitmapUtils.loadSampledBitmap(viewInfo.v, viewInfo.w, viewInfo.h);
                if (sourceBitmap != null) {
                    viewInfo.v = BarcodeUtils.encodeBitmapToBase64(sourceBitmap);
                    sourceBitmap.recycle();
                } else {
                    viewInfo.v = "";
                }
            } else if (viewInfo.type == EBaseView.ViewType.DATE || viewInfo.type == EBaseView.ViewType.TIME) {
                viewInfo.isModel = 0;
                // Date, time and text font sizes are converted the same way drawText converts
                // them, so the saved size matches the rendered one; barcode font sizes are left as
                // they are.
                viewInfo.font_size = BarcodeUtils.nearestFontSize((float) (viewInfo.font_size - 0) / scale);
            } else if (viewInfo.type == EBaseView.ViewType.TEXT) {
                viewInfo.font_size = BarcodeUtils.nearestFontSize((float) (viewInfo.font_size - 0) / scale);
            }

            // Clearing the bitmap keeps it out of the Gson output.
            viewInfo.bitmap = null;
        }
        // The element list is first turned into a JSON string held in SaveLable.data, and the
        // whole SaveLable is then encoded, so the element JSON appears as an escaped string inside
        // the result.
        saveLable.data = YMApp.gson.toJson(list);
        return YMApp.gson.toJson(saveLable);
    }

    /**
     * Shifts the last run of digits in input by offset times ammount, upward when serialize is 1
     * and downward for any other value, keeping the surrounding text. For example "A-0099X" with
     * offset 1, ammount 3 and serialize 1 yields "A-0102X".
     */
    public String offsetSerial(String input, int offset, int ammount, int serialize) {
        List<Character> digits = new ArrayList<>();
        int startIndex = 0;
        int endIndex = 0;
        // 从后向前扫描提取数字部分
        boolean foundDigit = false;
        // Scanning backwards, startIndex records the last digit and endIndex the position just
        // after the non-digit before the run. In "A-0099X" these are 5 and 2; if the run reaches
        // the start of the string, endIndex stays 0.
        for (int i = input.length() - 1; i >= 0; i--) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                if (!foundDigit) {
                    foundDigit = true;
                    startIndex = i;
                }
                digits.add(c);
            } else if (foundDigit) {
                endIndex = i + 1;
                break;
            }
        }
        // Input without any digit is returned unchanged.
        if (digits.isEmpty()) return input; // 没有找到数字则原样返回

        // 将数字字符列表转换为数字字符串
        StringBuilder numStr = new StringBuilder();
        // Digits were gathered last to first, so inserting each at the front restores their
        // original order.
        for (Character c : digits) {
            numStr.insert(0, c);
        }
        // The step is the element's num times the offset count, e.g. num 1 and count 3 give 3.
        long realOffset = offset * ammount;
        long numValue = Long.parseLong(numStr.toString());
        // 计算新数值
        if (serialize == 1) {
            numValue += realOffset;
        } else {
            numValue -= realOffset;
        }
        // Decreasing below zero clamps to 0, e.g. "0005" shifted down by 10 becomes "0000".
        numValue = numValue < 0 ? 0 : numValue;

        String newNumStr = String.valueOf(numValue);

        // 根据原始数字的长度添加前导零
        int zerosToAdd = numStr.length() - newNumStr.length();
        // Left-padding with zeros keeps the original digit width; a result with more digits, such
        // as 999 plus 1, simply grows to 1000.
        for (int j = 0; j < zerosToAdd; j++) {
            newNumStr = "0" + newNumStr;
        }
        // 重新组合字符串
        String prefix = endIndex == -1 ? "" : input.substring(0, endIndex);
        String suffix = input.substring(startIndex + 1);
        return prefix + newNumStr + suffix;
    }

    @Override
    protected void onPostExecute(DrawInfo drawInfo) {
        super.onPostExecute(drawInfo);
        // AsyncTask runs this on the main thread, so the callback can update views; the callback
        // must not be null.
        callback.onDrawInfo(drawInfo);
    }
}
