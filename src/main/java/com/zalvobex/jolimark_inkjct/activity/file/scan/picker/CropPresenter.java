package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SharedPrefs;

/**
 * The crop page's image work: previews, rotation, finding the document's corners, the
 * perspective crop written back to the shot, and the print image of booklets, passports and ID
 * cards.
 */
public class CropPresenter extends BasePresenter<CropView, Object> {
    /** Scratch luminance buffer of the corner detection, kept between the page's calls. */
    private int[] rectifyContext;

    public CropPresenter(Context context) {
        super(context);
    }

    public void createRectifyContext() {
        rectifyContext = new int[0];
    }

    public void destroyRectifyContext() {
        rectifyContext = null;
    }

    /** The bitmap turned by the degrees, its width and height swapped for quarter turns. */
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees % 360 == 0) return bitmap;
        return BitmapUtils.rotateWithScale(bitmap, degrees, false);
    }

    /**
     * The document's corners (0 top left, 1 top right, 2 bottom left, 3 bottom right): the box of
     * the pixels whose brightness differs from the border's. The whole image when none does.
     */
    public Map<Integer, PointF> detectCorners(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / 200);
        int cw = (w + step - 1) / step, ch = (h + step - 1) / step;
        if (rectifyContext == null || rectifyContext.length < cw * ch) rectifyContext = new int[cw * ch];
        long border = 0;
        int borderCount = 0;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int c = bitmap.getPixel(x * step, y * step);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                rectifyContext[y * cw + x] = lum;
                if (x == 0 || y == 0 || x == cw - 1 || y == ch - 1) {
                    border += lum;
                    borderCount++;
                }
            }
        }
        int bg = (int) (border / Math.max(1, borderCount));
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 1; y < ch - 1; y++) {
            for (int x = 1; x < cw - 1; x++) {
                if (Math.abs(rectifyContext[y * cw + x] - bg) > 40) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        float l = 0, t = 0, r = w, b = h;
        if (maxX > minX && maxY > minY) {
            l = minX * step;
            t = minY * step;
            r = Math.min(w, (maxX + 1) * step);
            b = Math.min(h, (maxY + 1) * step);
        }
        Map<Integer, PointF> points = new HashMap<>();
        points.put(0, new PointF(l, t));
        points.put(1, new PointF(r, t));
        points.put(2, new PointF(l, b));
        points.put(3, new PointF(r, b));
        return points;
    }

    /** The image at path fitted into maxW x maxH, or null if it can't be read. */
    public Bitmap loadPreview(String path, int maxW, int maxH) {
        if (path == null || !new File(path).isFile() || maxW <= 0 || maxH <= 0) return null;
        Bitmap bitmap = BitmapUtils.loadSampledBitmap(path, maxW * 2, maxH * 2);
        if (bitmap == null) return null;
        float scale = Math.min(maxW * 1f / bitmap.getWidth(), maxH * 1f / bitmap.getHeight());
        return scale < 1 ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
    }

    /**
     * Crops the quadrilateral (in the coordinates of the bmpW x bmpH preview, turned by rotation)
     * out of the image at path, straightens it and writes it back to path.
     */
    public void cropAndSave(int fileType, int[] polyBox, float rotation, String path, Map<Integer, PointF> points, int bmpW, int bmpH) {
        Bitmap source = rotateBitmap(BitmapUtils.loadSampledBitmap(path, 2500, 3500), rotation);
        float sx = source.getWidth() * 1f / bmpW, sy = source.getHeight() * 1f / bmpH;
        float[] src = new float[8];
        int[] order = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF p = points.get(order[i]);
            src[i * 2] = p.x * sx;
            src[i * 2 + 1] = p.y * sy;
        }
        int outW = Math.max(1, Math.round(Math.max(dist(src, 0, 1), dist(src, 3, 2))));
        int outH = Math.max(1, Math.round(Math.max(dist(src, 0, 3), dist(src, 1, 2))));
        if (polyBox != null && polyBox[0] > 0 && polyBox[1] > 0 && outW * outH == 1) {
            outW = Math.round(polyBox[0] * sx);
            outH = Math.round(polyBox[1] * sy);
        }
        float[] dst = {0, 0, outW, 0, outW, outH, 0, outH};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        FileUtils.saveBitmap(out, path, 100);
    }

    private static float dist(float[] p, int a, int b) {
        return (float) Math.hypot(p[a * 2] - p[b * 2], p[a * 2 + 1] - p[b * 2 + 1]);
    }

    /** Keeps the ID card front until its back is shot. */
    public void savePath(String path) {
        SharedPrefs.getInstance().putString(PickerPresenter.KEY_ID_FRONT, path);
    }

    /**
     * The print image of a booklet or passport page (centred on an A4 page) or of an ID card
     * (front above back), written to the printer's image folder. Null when it can't be made.
     */
    public String exportJpeg(int fileType, String path) {
        FolderManager store = FolderManager.getInstance(SharedPrefs.getInstance().getStringDefault("user_folder", "0000"));
        String out = store.getFtpFolder(FolderType.values()[fileType]) + File.separator + System.currentTimeMillis() + ".jpg";
        boolean ok;
        if (fileType == FolderType.IDCARDREVERSE.ordinal()) {
            ok = BitmapUtils.composeVerticalImages(SharedPrefs.getInstance().getString(PickerPresenter.KEY_ID_FRONT), path, out);
        } else {
            ok = BitmapUtils.composeTwoImages(path, out);
        }
        return ok ? out : null;
    }
}
