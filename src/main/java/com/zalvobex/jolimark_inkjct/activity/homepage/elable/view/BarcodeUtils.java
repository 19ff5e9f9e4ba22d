/*
 * Turns text into barcode and 2D-code bitmaps with ZXing, and has small helpers for Base64 image
 * transfer, text measuring, font-size snapping, dp conversion and date strings. For linear codes,
 * createBarcodeBitmap maps a type name to a BarcodeFormat and pre-checks CODE_39 and ITF data. It
 * then hands off to encodeBarcodeBitmap, which encodes with zero margin, crops the matrix to its
 * dark modules with removeQuietZone and paints it black on white. createBarcodeWithText can then
 * add the data as a caption through drawTextBelow, which measures the text with getTextBounds. 2D
 * codes take a separate path through createQrCodeBitmap, which does no cropping. All members are
 * static and keep no state.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class BarcodeUtils {

    /**
     * 将Base64转换成图片bitmap
     */
    public static Bitmap decodeBitmap(String base64String) {
        // A string that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        // Bytes that are not a decodable image make decodeByteArray return null, and that null is
        // passed back to the caller.
        byte[] bytes = decodeBase64(base64String);
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return bm;
    }

    /**
     * Decode BASE64 string to the binary data
     * @param input The string to decode.
     * @return the byte data.
     */
    public static byte[] decodeBase64(String input) {
        // NO_WRAP matches the encoder below, so strings produced by encodeBase64 have no line
        // breaks and decode here unchanged.
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * 图片转成Base64编码
     */
    public static String encodeBitmapToBase64(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the pixels survive a round
        // trip through decodeBitmap.
        img.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] byteImage = baos.toByteArray();

        return encodeBase64(byteImage);
    }

    /**
     * Encodes the specified byte array into a String using the {@link Base64} encoding scheme.
     * @param input the byte array to encode
     * @return A String containing the resulting Base64 encoded characters
     */
    public static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * 校验CODE39的条码格式
     */
    private static boolean isValidCode39(String data) {
        // Only digits, upper-case letters and the eight symbols after them pass, so lower-case
        // letters are rejected. An empty string would pass, but createBarcodeBitmap rejects empty
        // data before calling this.
        String encodecharacters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "-. *$/+%";
        int dataLength = data.length();

        // 条码长度限制80
        if (dataLength > 80) {
            return false;
        }

        // 有效数据校验
        for (int i = 0; i < dataLength; i++) {
            char c = data.charAt(i);
            if (encodecharacters.indexOf(c) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 校验ITF的条码格式
     */
    private static boolean isValidItf(String data) {
        String encodecharacters = "0123456789";
        int dataLength = data.length();

        // 条码长度偶数，长度限制80
        if ((dataLength % 2 == 0) && (dataLength <= 80)) {
            // 有效数据校验
            for (int i = 0; i < dataLength; i++) {
                char cdata = data.charAt(i);
                if (encodecharacters.indexOf(cdata) < 0) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 创建条形码
     * @param data 条码数据
     * @param barcodeType 条码类型
     */
    public static Bitmap createBarcodeBitmap(String data, String barcodeType, int width, int height) {
        // Null or empty data and anything over 80 characters yield null before any format is
        // chosen, so the 80-character limit applies to every type, not only the two validated
        // ones.
        if ((TextUtils.isEmpty(data)) || (data.length() > 80)) {
            return null;
        }

        //默认为CODE_128条码
        BarcodeFormat format = BarcodeFormat.CODE_128;

        // Type names are matched ignoring case against the exact spellings below, for example
        // "UPC-A" with a hyphen and "UPC_E" with an underscore. A null or unrecognised name keeps
        // CODE_128.
        if ("UPC-A".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.UPC_A;
        } else if ("UPC_E".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.UPC_E;
        } else if ("EAN13".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.EAN_13;
        } else if ("EAN8".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.EAN_8;
        } else if ("CODE_39".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.CODE_39;

            // 校验条形码格式
            if (!isValidCode39(data)) {
                return null;
            }
        } else if ("CODE_93".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.CODE_93;
        } else if ("ITF".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.ITF;

            // 校验条形码格式
            if (!isValidItf(data)) {
                return null;
            }
        } else if ("CODABAR".equalsIgnoreCase(barcodeType)) {
            format = BarcodeFormat.CODABAR;
        }

        // Only CODE_39 and ITF are checked beforehand. Data another format rejects, such as a
        // wrong digit count for EAN13, raises an exception inside encodeBarcodeBitmap, which then
        // returns null.
        return encodeBarcodeBitmap(data, format, width, height);
    }

    /**
     * 创建带文字的条形码
     */
    public static Bitmap createBarcodeWithText(String data, String barcodeType,
                                               boolean isTextShow, int fontSize, boolean isTextBold, boolean isTextUnderline) {

        // 按固定尺寸生成条码
        Bitmap resultBarcode = createBarcodeBitmap(data, barcodeType, 360, 140);

        // The 360x140 size is only a target, and the cropped barcode may come back smaller. The
        // caption is added only when a barcode was produced, and drawTextBelow recycles that
        // barcode, so only the returned bitmap may be used.
        if ((resultBarcode !=null) && isTextShow) {
            // 在底部绘制文字
            resultBarcode = drawTextBelow(data, resultBarcode, fontSize, isTextBold, isTextUnderline);
            return resultBarcode;
        } else {
            return resultBarcode;
        }
    }

    /**
     * 在底部绘制文字
     */
    protected static Bitmap drawTextBelow(String src, Bitmap bitmap, int fontSize, boolean isBold, boolean isUnderline) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        // Text is drawn at twice the given size, so fontSize 12 gives 24 px text.
        textPaint.setTextSize(fontSize*2);

        textPaint.setFakeBoldText(isBold);
        textPaint.setUnderlineText(isUnderline);
        Rect txtRect = getTextBounds(src, textPaint);
        // ascent is negative, so this equals (|ascent| - descent) / 2, the shift from a vertical
        // centre line down to the text baseline, used below.
        float baseline = Math.abs(textPaint.ascent() + textPaint.descent())/2;
        int strWidth = txtRect.width();
        // The strip under the barcode is 3 pixels taller than the text. The text is centred on the
        // strip's lower part, which leaves that gap above the caption.
        int strHeight = txtRect.height() + 3;

        // The canvas widens when the caption is wider than the barcode: a 300-px barcode with a
        // 400-px caption gives a 400-px wide result.
        int width = Math.max(bitmap.getWidth(), strWidth);
        int height = bitmap.getHeight() + strHeight;

        Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawColor(Color.WHITE);

        float scaleWidth = width * 1.0f / bitmap.getWidth();
        float scaleHeight = (height - strHeight) * 1.0f / bitmap.getHeight();
        // scaleHeight is always 1 because height minus strHeight is the barcode height, and
        // scaleWidth is at least 1. So scale is 1, the barcode is drawn unscaled, and dx is 50 in
        // the 300/400 example.
        float scale = Math.min(scaleWidth, scaleHeight);

        // 按比例缩放条码图片
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        float dx = (width - bitmap.getWidth() * scale) / 2;
        float dy = 0;
        matrix.postTranslate(dx, dy);

        // 左右居中
        canvas.drawBitmap(bitmap, matrix, textPaint);

        // 水平居中，底部显示
        dx = (width - txtRect.width()) / 2;
        // The caption is centred vertically at the total height minus half the text height, then
        // pushed down by baseline. dx centres it horizontally and is 0 when the caption set the
        // width.
        dy = dstBitmap.getHeight() - (txtRect.height() >> 1) + baseline;

        canvas.drawText(src, dx, dy, textPaint);
        // The input barcode is recycled here, so callers must not draw or reuse it after this
        // returns.
        bitmap.recycle();
        return dstBitmap;
    }

    /**
     * 创建二维码
     * @param data 二维码数据
     * @param qrType 二维码类型
     */
    public static Bitmap createQrCodeBitmap(String data, String qrType, int size) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        //默认为QR_CODE二维码
        BarcodeFormat format = BarcodeFormat.QR_CODE;
        // Only "DATA_MATRIX" and "MAXICODE", ignoring case, change the format. Any other name,
        // including null, keeps QR_CODE.
        if ("DATA_MATRIX".equalsIgnoreCase(qrType)) {
            format = BarcodeFormat.DATA_MATRIX;
        } else if ("MAXICODE".equalsIgnoreCase(qrType)) {
            format = BarcodeFormat.MAXICODE;
        }

        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            //生成二维码
            // 返回的数据是一个BitMatrix对象，它只能保存状态值。也就是ture或false，将其在图片中一一对应起来
            QrCodeWriter writer = new QrCodeWriter();

            Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符转码格式
            hint.put(EncodeHintType.MARGIN, 0);  //设置边距

            // The same size is requested for both sides, with the UTF-8 and zero-margin hints.
            // Unlike linear barcodes the result is not cropped by removeQuietZone, so the bitmap
            // takes the matrix's own dimensions.
            BitMatrix matrix = writer.encode(data, format, size, size, hint);

            //二维矩阵位图
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (matrix.get(x, y)) {
                        // Each set module becomes opaque black and each clear one opaque white.
                        // The array is row-major so that setPixels can copy it with a stride of
                        // width.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here, and it leads to the null return below.
            e.printStackTrace();
        }

        return null;
    }

    private static BitMatrix removeQuietZone(BitMatrix source) {
        // ZXing gives the bounding box of set bits as left, top, width, height. The copy below
        // shifts that box to the origin, so dark modules spanning columns 10 to 309 become a
        // matrix 300 columns wide.
        int[] bounds = source.getEnclosingRectangle();
        int width = bounds[2];
        int height = bounds[3];

        BitMatrix matrix = new BitMatrix(width, height);
        matrix.clear();

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (source.get(bounds[0] + x, bounds[1] + y)) {
                    matrix.set(x, y);
                }
            }
        }

        return matrix;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 生成条形码
     */
    protected static Bitmap encodeBarcodeBitmap(String data, BarcodeFormat format, int width, int height) {
        MultiFormatWriter writer = new MultiFormatWriter();

        Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符转码格式
        hint.put(EncodeHintType.MARGIN, 0);  //设置边距

        BitMatrix matrix = null;
        try {
            // The writer throws IllegalArgumentException for contents a format cannot encode. That
            // is caught below together with WriterException, so any encoding failure returns null
            // instead of propagating.
            matrix = writer.encode(data, format, width, height, hint);

            //移除空白边距
            BitMatrix filtered = removeQuietZone(matrix);

            //二维矩阵位图
            width = filtered.getWidth();
            // Width and height now hold the cropped size, so the bitmap covers only the bars and
            // can be smaller than requested.
            height = filtered.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; ++y) {
                int offset = y * width;
                for (int x = 0; x < width; ++x) {
                    if (filtered.get(x, y)) {
                        pixels[offset + x] = 0xff000000;
                    } else {
                        pixels[offset + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 四舍五入，将字体的尺寸规范为12/24/48
     */
    public static int nearestFontSize(float textSize) {
        float diff12 = Math.abs(textSize - 12);
        float diff24 = Math.abs(textSize - 24);
        float diff48 = Math.abs(textSize - 48);

        float nearestDiff = Math.min(diff12, diff24);
        nearestDiff = Math.min(nearestDiff, diff48);

        // Ties go to the smaller size because diff12 is tested first, then diff24: 18 gives 12, 36
        // gives 24 and 30 gives 24.
        if (nearestDiff == diff12) {
            return 12;
        } else if (nearestDiff == diff24) {
            return 24;
        } else {
            return 48;
        }
    }


    /**
     * 获取当前时间，返回指定格式的日期字符串
     */
    public static String formatDateNow(String dateFormat) {
        Date date = new Date();

        // The argument is a SimpleDateFormat pattern applied in the default locale. An invalid
        // pattern throws IllegalArgumentException, and a new formatter is built on every call.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String dateString = formatter.format(date);

        return dateString;
    }

    /**
     * 获取当前时间，返回指定格式的日期字符串
     */
    public static String formatDateTimeNow(String dateFormat) {
        Date date = new Date();

        // Same steps as formatDateNow, so the output depends only on the pattern passed in.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String dateString = formatter.format(date);

        return dateString;
    }

    /**
     * 获取字符串的实际高度
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from the ascent line to the descent line of the paint's current font
        // size, whatever string is later drawn.
        float textHeight = fm.descent + Math.abs(fm.ascent);

        return textHeight;
    }

    /**
     * 获取字符串的实际宽高
     */
    public static Rect getTextBounds(String src, Paint paint) {
        // Width and height are truncated to int. The height comes from the font metrics, not from
        // the glyphs actually in src.
        Rect textRect = new Rect(0, 0, (int) measureTextWidth(src, paint), (int) getTextHeight(paint));

        return textRect;
    }

    /**
     * 获取字符串测量后的长度
     */
    public static float measureTextWidth(String src, Paint paint) {
        return paint.measureText(src);
    }
}
