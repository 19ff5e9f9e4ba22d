/*
 * Previews several image files laid out together and composes them into one JPEG. The paths arrive
 * in the data extra and the layout draws them. bt_done starts ComposeTask on a background thread
 * with the layout's image info. The task's string result decides the outcome: a saved path ends
 * the screen with RESULT_OK, while "-1" or null show an error toast. onDestroy cancels a task that
 * is still running.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.DrawingFrameLayout;

import app.util.BitmapUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.List;

public class JigsawPreviewActivity extends PresenterActivity<BasePresenter2> implements BaseView {

    private DrawingFrameLayout drawingLayout;
    private ComposeTask composeTask;
    private List<String> filePaths;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jigsaw_preview;
    }

    @Override
    protected void initView() {
        filePaths = getIntent().getStringArrayListExtra("data");
        // setImagePaths is posted so it runs after drawingLayout has been laid out, not during
        // initView itself.
        drawingLayout.post(new Runnable() {
            @Override
            public void run() {
                drawingLayout.setImagePaths(filePaths);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        drawingLayout = findViewById(R.id.drawing_layout);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_done:
                // The output goes next to the first input under a presenter-generated name. For
                // example, /sdcard/pics/a.jpg gives /sdcard/pics/NAME.jpg. A null or empty list
                // would fail here.
                String path = new File(filePaths.get(0)).getParent() + File.separator + getPresenter().generateFileName() + ".jpg";
                composeTask = new ComposeTask(this, drawingLayout.getImageInfo());
                composeTask.execute(path);
                break;
            case R.id.ib_back:
                finish();
                break;
            default:
                super.onClick(view);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        if (composeTask != null && !composeTask.isCancelled()) {
            composeTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * An inner class, so it holds the activity and calls its loading and finish methods directly.
     */
    class ComposeTask extends AsyncTask<String, Integer, String> {

        private List<ImageInfo> images;
        private Context context;

        public ComposeTask(Context context, List<ImageInfo> images) {
            this.images = images;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String path = params[0];

            try {
                // Result encoding read by onPostExecute: the path on success, "-1" when
                // composeImages returns false, and null when memory runs out.
                return BitmapUtils.composeImages(context, images, path) ? path : "-1";
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is caught so that a large composition shows a toast instead of
                // crashing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoading();

            if (result == null) {
                SystemUtils.showToast(JigsawPreviewActivity.this, "图片合成失败, 内存不足");
            } else if (result.equals("-1")) {
                SystemUtils.showToast(JigsawPreviewActivity.this, "图片合成失败, 文件操作异常");
            } else {
                finishWithPath(result);
            }
        }

        /**
         * A cancelled task skips onPostExecute, so the loading dialog is closed here instead.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading("正在合成图片...");
            // The user cannot dismiss the loading dialog while composing is in progress.
            setLoadingCancelable(false);
            showLoading();
        }
    }

    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("file_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

}
