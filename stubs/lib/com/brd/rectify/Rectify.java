// Stand-in for com.brd.rectify.Rectify, a native image library that is not served. It does the
// same pixel work in Java on RGBA byte buffers (4 bytes a pixel, as Bitmap.copyPixelsToBuffer
// gives them); src and dst may be the same buffer.
package com.brd.rectify;

public final class Rectify {
    private Rectify() {
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
    }

    private static int lum(byte[] p, int i) {
        return ((p[i] & 255) * 299 + (p[i + 1] & 255) * 587 + (p[i + 2] & 255) * 114) / 1000;
    }

    /** Saturation: 0 leaves the colours, -100 greys them, +100 doubles their distance from grey. */
    public static void saturationImage(byte[] src, int w, int h, byte[] dst, double value) {
        double k = 1 + value / 100.0;
        for (int i = 0; i < w * h * 4; i += 4) {
            int g = lum(src, i);
            for (int c = 0; c < 3; c++) dst[i + c] = (byte) clamp(g + ((src[i + c] & 255) - g) * k);
            dst[i + 3] = src[i + 3];
        }
    }

    /** Brightness: 50 leaves the image, 0 darkens and 100 brightens by up to 128 levels. */
    public static void brightenImage(byte[] src, int w, int h, byte[] dst, double value) {
        double d = (value - 50) / 50.0 * 128;
        for (int i = 0; i < w * h * 4; i += 4) {
            for (int c = 0; c < 3; c++) dst[i + c] = (byte) clamp((src[i + c] & 255) + d);
            dst[i + 3] = src[i + 3];
        }
    }

    /** Levels (contrast about mid grey): 50 leaves the image, 0 flattens it, 100 doubles contrast. */
    public static void levelImage(byte[] src, int w, int h, byte[] dst, double value) {
        double k = value / 50.0;
        for (int i = 0; i < w * h * 4; i += 4) {
            for (int c = 0; c < 3; c++) dst[i + c] = (byte) clamp(128 + ((src[i + c] & 255) - 128) * k);
            dst[i + 3] = src[i + 3];
        }
    }

    /** Stretches each channel to the full range; mode 0 (documents) also whitens the paper. */
    public static void autoOptimize(byte[] src, int w, int h, byte[] dst, int mode) {
        int lo = 255, hi = 0;
        for (int i = 0; i < w * h * 4; i += 4) {
            int l = lum(src, i);
            lo = Math.min(lo, l);
            hi = Math.max(hi, l);
        }
        if (mode == 0) hi = Math.max(lo + 1, hi - (hi - lo) / 10);
        double k = 255.0 / Math.max(1, hi - lo);
        for (int i = 0; i < w * h * 4; i += 4) {
            for (int c = 0; c < 3; c++) dst[i + c] = (byte) clamp(((src[i + c] & 255) - lo) * k);
            dst[i + 3] = src[i + 3];
        }
    }

    /** 3x3 sharpening (centre 5, edges -1); the border pixels are copied. */
    public static void sharpenImage(byte[] src, int w, int h, byte[] dst) {
        byte[] in = src == dst ? src.clone() : src;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * w + x) * 4;
                for (int c = 0; c < 3; c++) {
                    if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                        dst[i + c] = in[i + c];
                    } else {
                        int v = 5 * (in[i + c] & 255) - (in[i - 4 + c] & 255) - (in[i + 4 + c] & 255)
                                - (in[i - w * 4 + c] & 255) - (in[i + w * 4 + c] & 255);
                        dst[i + c] = (byte) clamp(v);
                    }
                }
                dst[i + 3] = in[i + 3];
            }
        }
    }

    public static void grayImage(byte[] src, int w, int h, byte[] dst) {
        for (int i = 0; i < w * h * 4; i += 4) {
            byte g = (byte) lum(src, i);
            dst[i] = g;
            dst[i + 1] = g;
            dst[i + 2] = g;
            dst[i + 3] = src[i + 3];
        }
    }

    /**
     * Black and white by local threshold: a pixel is black when darker than k times the mean of
     * its neighbourhood (a box of about an eighth of the image side), else white.
     */
    public static void localBinaryzation(byte[] src, int w, int h, byte[] dst, double k) {
        long[] sum = new long[(w + 1) * (h + 1)];
        int[] l = new int[w * h];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                l[y * w + x] = lum(src, (y * w + x) * 4);
                row += l[y * w + x];
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        int r = Math.max(1, Math.max(w, h) / 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), y0 = Math.max(0, y - r), x1 = Math.min(w, x + r + 1), y1 = Math.min(h, y + r + 1);
                long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                double mean = s / (double) ((x1 - x0) * (y1 - y0));
                int i = (y * w + x) * 4;
                byte v = (byte) (l[y * w + x] < mean * k ? 0 : 255);
                dst[i] = v;
                dst[i + 1] = v;
                dst[i + 2] = v;
                dst[i + 3] = src[i + 3];
            }
        }
    }
}
