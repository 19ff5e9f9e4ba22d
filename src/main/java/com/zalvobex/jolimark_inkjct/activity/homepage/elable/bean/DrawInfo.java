/*
 * Bundles a JSON string with two bitmaps, a model and a preview, as open fields.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import android.graphics.Bitmap;

public class DrawInfo {
    public String json;
    public Bitmap modelBitmap;
    public Bitmap previewBitmap;
}
