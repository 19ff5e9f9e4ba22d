/*
 * Converts, compresses, samples, rotates and scales Android bitmaps. It also composes images onto
 * white ARGB_4444 canvases 2976 pixels wide and 4209 or 2097 high, which FileUtils.saveBitmap
 * writes to a file. Loaders read bounds first, pick an inSampleSize through calculateRatio and
 * calculateSampleSize, then decode. The compose methods draw each image, recycle it right after
 * drawing, and recycle the canvas bitmap once it is saved.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class BitmapUtils {

    public static byte[] toBytes(Bitmap bitmap) {
        return compressToBytes(bitmap, 1);
    }

    /**
     * type 0 selects JPEG and any other value PNG, both at quality 100. A null bitmap yields an
     * empty array rather than an exception.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int type) {
        if (bitmap == null)
            return new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(type == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        return data;
    }

    /**
     * With quality 20, compressToSize has no lower quality to retry, so this is one quality-20
     * JPEG pass. The decoded copy is stretched to a size×size square, ignoring aspect ratio, and
     * the intermediate is recycled.
     */
    public static Bitmap createThumbnail(Bitmap source, int size) {
        byte[] data = compressToSize(source, 20480, 20);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return scaleBitmap(bitmap, size, size);
    }

    /**
     * 压缩获取字节数组,使用获取压缩后的字节数组小于maxByteSize KB
     *
     * @param maxByteSize 压缩目标小于KB
     */
    public static byte[] compressUnderSize(Bitmap source, long maxByteSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality steps 100, 90, … 0, so there are eleven tries at most, and the last output is
        // returned even if still too large. Size is compared in whole KB: 1500 bytes counts as 1
        // and passes a limit of 1.
        int scale = 100;
        do {
            baos.reset();
            source.compress(Bitmap.CompressFormat.JPEG, scale, baos);
            scale -= 10;
        } while (baos.toByteArray().length / 1024 > maxByteSize && scale >= 0);
        return baos.toByteArray();
    }

    public static byte[] compressToSize(Bitmap source, long maxBytes, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // A zero limit means no size target, so only one pass is made at the given quality.
        if (maxBytes == 0)
            return baos.toByteArray();
        // Retries step down by 10 while the output is over the limit and subScale exceeds 10. From
        // quality 50 the tries are 50, 40, 30, 20; from 20 there is no retry. The last result is
        // returned even if still too large.
        int subScale = quality - 10;
        while (baos.toByteArray().length > maxBytes && subScale > 10) {
            baos.reset();
            source.compress(Bitmap.CompressFormat.JPEG, subScale, baos);
            subScale -= 10;
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * lowerBound is the smallest ratio that keeps the pixel count within maxNumOfPixels.
     * upperBound is the largest that keeps both sides at least minSideLength, and -1 disables a
     * bound. Conflicting bounds favour lowerBound, and with both disabled the result is 1.
     */
    private static int calculateRatio(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateRatio(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Ratios up to 8 round up to a power of two (3 becomes 4); larger ones round up to a
        // multiple of 8 (10 becomes 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static Bitmap captureView(View view) {
        // If the drawing cache is null, the view is measured unconstrained, laid out at that size,
        // and the cache is rebuilt.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
        }
        return bitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Stretches to exactly maxWidth×maxHeight. The input is recycled whenever a new bitmap is
        // returned, so the caller must not use it afterwards.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Rounds toward zero to a multiple of 8: 1003 gives 1000, and -13 gives -8 because Java's
     * remainder keeps the sign.
     */
    public static int alignTo8(int sourceValue) {
        int result = sourceValue;
        int yu = sourceValue % 8;
        if (yu != 0) {
            result -= yu;
        }
        return result;
    }

    public static Bitmap bytesToBitmap(byte[] data, int width, int height) {
        // data must hold at least width*height*4 bytes of ARGB_8888 pixels in the bitmap's
        // in-memory order.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {

        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = null;
        InputStream in = null;
        // Any failure opening or decoding the URI returns null, and the stream is closed in
        // finally either way.
        try {
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String imagePath) {
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);
        return sourceBitmap;
    }

    public static Bitmap loadSampledBitmap(String imagePath, int type, int length) {
        SystemUtils.logDebug("getBitmap= " + imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size. maxNumOfPixels is type*length, so 2104, 2104 caps
        // at 4,426,816 pixels. A 4000×3000 file then gives ceil(sqrt(12,000,000/4,426,816)) = 2
        // and decodes at 2000×1500.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = calculateSampleSize(options, -1, type * length);
        SystemUtils.logDebug("sampleSize= " + sampleSize);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * bitmap转为像素字节数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Assumes 4 bytes per pixel, as in ARGB_8888; the bytes come out in the bitmap's native
        // pixel order.
        int bytes = bitmap.getWidth() * bitmap.getHeight() * 4; //calculate how many bytes our image consists of


        byte[] pixels = new byte[bytes];

        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);
        // flip moves the buffer back to position 0 so get reads the pixels just copied in.
        buffer.flip();
        buffer.get(pixels, 0, bytes);
        return pixels;
    }


    public static Bitmap extractThumbnail(String imagePath, int desWidth, int desHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        // Both divisions are done in integers before conversion. 4000×3000 to 500×500 gives 8 and
        // 6 and requests inSampleSize 6, which the decoder lowers to the power of two 4. Images
        // smaller than the target get 1.
        float scaleWidth = originalWidth / desWidth;
        float scaleHeight = originalHeight / desHeight;
        float scale = Math.min(scaleWidth, scaleHeight);
        options.inSampleSize = scale > 0 ? (int) scale : 1;
        options.inJustDecodeBounds = false;
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
        // Center-crops and scales to exactly desWidth×desHeight, recycling the sampled bitmap.
        sourceBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, desWidth, desHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return sourceBitmap;
    }

    public static boolean composeImages(Context context, List<ImageInfo> datas, String saveFullPath) {
        // Each item is scaled by imageInfo.scale and drawn with its top-left corner at startX,
        // startY in canvas pixels; anything outside the canvas is clipped.
        int totalWidth = 2976;
        ImageInfo imageInfo = datas.get(0);
        // datas must be non-empty. The first item's type sets the canvas height for all items.
        int totalHeight = imageInfo.type == 1 ? 2097 : 4209;
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (ImageInfo imageInfo1 : datas) {
            float scale = imageInfo1.scale;
            // filePath goes to loadBitmap, which opens it through the ContentResolver.
            Bitmap scaleImage = loadBitmap(context, imageInfo1.filePath);
            SystemUtils.logDebug("原图: " + scaleImage.getWidth() + " - " + scaleImage.getHeight());
            scaleImage = scale(scaleImage, scale);
            SystemUtils.logDebug("缩放后: " + scaleImage.getWidth() + " - " + scaleImage.getHeight());
            canvas.drawBitmap(scaleImage, imageInfo1.startX, imageInfo1.startY, null);
            scaleImage.recycle();
        }
        boolean result = FileUtils.saveBitmap(bitmap, saveFullPath, 90);
        bitmap.recycle();
        System.gc();
        SystemUtils.logDebug("拼图成功: " + result);
        return result;
    }

    public static Bitmap rotate(Bitmap source, float degrees) {
        return rotateWithScale(source, degrees, true);
    }

    public static Bitmap rotateWithScale(Bitmap source, float degrees, boolean withScale) {
        if (source == null)
            return null;
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Rotation pivots on the center, but createBitmap shifts the result so its bounds start at
        // 0,0.
        matrix.setRotate(degrees, width / 2, height / 2);
        // For turns that are not a multiple of 180 the result is scaled by width/height so it
        // keeps the original width. For example, 400×300 turned 90 degrees becomes 300×400, and
        // ×4/3 gives about 400×533.
        if (withScale && degrees % 180 != 0) {
            float scale = (float) width / height;
            matrix.postScale(scale, scale, width / 2, height / 2);
        }
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Output is about width*scale by height*scale. The pivot does not shift the result, because
     * createBitmap places the transformed bounds at the origin.
     */
    public static Bitmap scale(Bitmap source, float scale) {
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, width / 2, height / 2);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Uses the smaller ratio so the whole image fits: 4000×3000 into 2000×2000 takes 0.5 and gives
     * 2000×1500.
     */
    public static Bitmap fitScale(Bitmap source, int dstWidth, int dstHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleWidth = (float) dstWidth / width;
        float scaleHeight = (float) dstHeight / height;
        float scale = Math.min(scaleWidth, scaleHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, width / 2, height / 2);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * 单个图片居中合成
     * 横向图片先旋转90度
     */
    public static boolean composeTwoImages(String path1, String saveFullPath) {
        int totalWidth = 2976;
        int totalHeight = 4209;
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Sampling caps the image at 35,426,304 pixels (5952²), so it can still exceed the canvas.
        // A 4000×3000 file stays full size, turns into 3000×4000, and is centered at x = -12,
        // cropping its edges.
        Bitmap bitmap1 = loadSampledBitmap(path1, totalWidth * 2, totalWidth * 2);
        if (bitmap1.getWidth() > bitmap1.getHeight()) {
            bitmap1 = rotateWithScale(bitmap1, 90, false);
        }
        canvas.drawBitmap(bitmap1, (totalWidth - bitmap1.getWidth()) / 2, (totalHeight - bitmap1.getHeight()) / 2, null);
        bitmap1.recycle();
        boolean result = FileUtils.saveBitmap(bitmap, saveFullPath, 90);
        bitmap.recycle();
        SystemUtils.logDebug("合成成功: " + result);
        return result;
    }

    /**
     * 单个图片按指定位置缩放合成
     */
    public static boolean composeItemImage(Bitmap sourceBitmap, String saveFullPath, ImageInfo imageInfo) {
        int totalWidth = 2976;
        // type 1 selects the shorter 2097-pixel canvas. Unlike the other compose methods, this one
        // saves at quality 100.
        int totalHeight = imageInfo.type == 1 ? 2097 : 4209;
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float scale = imageInfo.scale;
        Bitmap scaleImage = scale(sourceBitmap, scale);
        SystemUtils.logDebug("first: " + scaleImage.getWidth() + " - " + scaleImage.getHeight());
        canvas.drawBitmap(scaleImage, imageInfo.startX, imageInfo.startY, null);
        scaleImage.recycle();
        boolean result = FileUtils.saveBitmap(bitmap, saveFullPath, 100);
        bitmap.recycle();
        System.gc();
        SystemUtils.logDebug("图片合成成功: " + result);
        return result;
    }


    /**
     * 网格打印
     * 上下两个图片平分
     */
    public static boolean composeGridImages(String path1, String path2, String saveFullPath) {
        int totalWidth = 2976;
        // The canvas is split into two 2104-pixel bands covering 4208 of the 4209 rows. Each image
        // is sampled to at most 4,426,816 pixels and centered in its own band, without rotation.
        int totalHeight = 4209;
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Bitmap bitmap1 = loadSampledBitmap(path1, 2104, 2104);
        SystemUtils.logDebug("first: " + bitmap1.getWidth() + " - " + bitmap1.getHeight());
        canvas.drawBitmap(bitmap1, (totalWidth - bitmap1.getWidth()) / 2,
                (2104 - bitmap1.getHeight()) / 2, null);
        bitmap1.recycle();
        Bitmap bitmap2 = loadSampledBitmap(path2, 2104, 2104);
        int x = (totalWidth - bitmap2.getWidth()) / 2;
        int y = 2104 + (2104 - bitmap2.getHeight()) / 2;
        SystemUtils.logDebug("second: " + bitmap2.getWidth() + " - " + bitmap2.getHeight());
        canvas.drawBitmap(bitmap2, x, y, null);
        bitmap2.recycle();
        boolean result = FileUtils.saveBitmap(bitmap, saveFullPath, 90);
        bitmap.recycle();
        System.gc();
        SystemUtils.logDebug("合成成功: " + result);
        return result;
    }

    public static boolean composeVerticalImages(String path1, String path2, String saveFullPath) {
        // If either path is empty, the method returns false without drawing anything.
        if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
            int totalWidth = 2976;
            int totalHeight = 4209;
            Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Bitmap bitmap1 = loadSampledBitmap(path1, 2426, 2426);
            // Portrait images are turned -90 degrees so both images are landscape.
            if (bitmap1.getWidth() < bitmap1.getHeight()) {
                bitmap1 = rotateWithScale(bitmap1, -90, false);
            }
            int x = (totalWidth - bitmap1.getWidth()) / 2;
            // Centers the pair and the 500-pixel gap vertically. Two 1500-pixel-high images give y
            // = (4209 - 3000 - 500) / 2 = 354, which puts the second at 2354.
            int y = (totalHeight - bitmap1.getHeight() * 2 - 500) / 2;
            SystemUtils.logDebug("first: " + bitmap1.getWidth() + " - " + bitmap1.getHeight());
            canvas.drawBitmap(bitmap1, x, y, null);
            int firstHeight = bitmap1.getHeight();
            bitmap1.recycle();
            Bitmap bitmap2 = loadSampledBitmap(path2, 2426, 2426);
            if (bitmap2.getWidth() < bitmap2.getHeight()) {
                bitmap2 = rotateWithScale(bitmap2, -90, false);
            }
            // The second image is placed 500 px below the first.
            int temp = y + firstHeight + 500;
            SystemUtils.logDebug("second: " + bitmap2.getWidth() + " - " + bitmap2.getHeight());
            canvas.drawBitmap(bitmap2, (totalWidth - bitmap2.getWidth()) / 2, temp, null);
            bitmap2.recycle();
            boolean result = FileUtils.saveBitmap(bitmap, saveFullPath, 90);
            bitmap.recycle();
            SystemUtils.logDebug("合成成功: " + result);
            return result;
        }
        return false;
    }
}
