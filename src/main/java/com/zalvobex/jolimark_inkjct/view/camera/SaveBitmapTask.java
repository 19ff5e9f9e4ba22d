/*
 * Writes a captured bitmap to a file path on an AsyncTask background thread, frees the bitmap,
 * then reports the path on the main thread through SaveCallback.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.util.FileUtils;
import app.util.SystemUtils;

public class SaveBitmapTask extends AsyncTask<String, Void, String> {

    Bitmap bitmap;
    SaveCallback callback;

    public SaveBitmapTask(Bitmap bitmap, SaveCallback callback, final Context context, int w) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... voids) {
        // Only the first argument is read, as the target path; quality 90 is passed to
        // FileUtils.saveBitmap.
        final String filePath = voids[0];
        FileUtils.saveBitmap(bitmap, filePath, 90);
        SystemUtils.logDebug("自己剪切后：" + bitmap.getWidth()+" - "+bitmap.getHeight());
        // The bitmap is recycled once written, so it must not be used after this task runs.
        bitmap.recycle();
        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {
        // AsyncTask skips onPostExecute for a cancelled task, so a save cancelled in
        // surfaceDestroyed never reports.
        super.onPostExecute(filePath);
        callback.onSaved(filePath);
    }

    public interface SaveCallback {

        void onSaved(String filePath);
    }
}
