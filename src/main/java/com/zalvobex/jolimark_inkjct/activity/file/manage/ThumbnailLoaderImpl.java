/*
 * Runs the thumbnail work on an AsyncTask. The source image is decoded through
 * BitmapUtils.loadSampledBitmap with 2500 and 3500, rotated by the given angle and saved back to
 * the same path. The callback's onStart fires before this work and onComplete fires after it.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

import app.util.BitmapUtils;
import app.util.FileUtils;

public class ThumbnailLoaderImpl extends BaseModelImpl implements ThumbnailLoader {

    @Override
    public void generateThumbnail(String path, int rotation, ThumbnailCallback callback) {
        new ThumbnailTask(rotation, callback).execute(path);
    }

    class ThumbnailTask extends AsyncTask<String, Integer, Void> {

        private ThumbnailCallback callback;
        private int page;

        /**
         * The rotation arrives in the page field and is used as the angle in doInBackground.
         */
        public ThumbnailTask(int page, ThumbnailCallback callback) {
            this.callback = callback;
            this.page = page;
        }

        @Override
        protected Void doInBackground(String... params) {
            Bitmap bitmap = BitmapUtils.loadSampledBitmap(params[0],
                    2500,
                    3500);
            bitmap = BitmapUtils.rotate(bitmap, page);
            FileUtils.saveBitmap(bitmap, params[0], 100);
            bitmap.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // No bitmap is passed back; the result exists only as the rewritten file at the source
            // path.
            callback.onComplete(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onStart();
        }
    }
}
