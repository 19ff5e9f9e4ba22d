/*
 * Lets the user mark four document corners on a scanned image, turn it in quarter steps, and crop
 * it to a saved file. onCreate reads the file path and type from the arguments. initView opens the
 * presenter's rectify context and waits for the first layout so LoadTask can decode a preview
 * sized to the frame. LoadTask then shows the preview and seeds the polygon with detected corners.
 * Rotation re-renders from the original preview and redetects corners, while confirm hands the
 * polygon, angle and bitmap size to CropTask, which crops and saves off the UI thread and reports
 * the path to the hosting ScanActionListener.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.crop;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.ScanActionListener;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.CropPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.CropView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;
import com.zalvobex.jolimark_inkjct.view.PolygonView;

import app.util.SystemUtils;

import java.util.Map;

public class CutFragment extends PresenterFragment<CropPresenter> implements CropView {

    /**
     * Hosting activity, cast in onCreate; receives onConfirm on back and onAction(1, path) after a
     * successful crop, and is nulled in onDestroyView.
     */
    private ScanActionListener scanActivity;
    private ImageView sourceImageView;
    private PolygonView polygonView;
    private FrameLayout sourceFrame;

    /**
     * Preview decoded by LoadTask and never reassigned afterwards; every rotation starts from it,
     * so quarter turns are not applied on top of an already rotated copy.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap on screen, whose width and height are handed to CropTask; it is the same object as
     * originalBitmap until the first rotation.
     */
    private Bitmap currentBitmap;
    private String filePath;
    /**
     * Running angle in degrees, stepped by 90 and snapped to 0 at each full turn; Java's % keeps
     * the sign, so it stays within -270..270 (0, -90, -180, -270, then -360 becomes 0).
     */
    private float rotation = 0;
    private LoadTask loadTask;
    private CropTask cropTask;
    /**
     * Argument "file_type", compared with FolderType ordinals in CropTask to decide how the
     * cropped result is finished.
     */
    private int fileType = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cut;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sourceImageView = view.findViewById(R.id.sourceImageView);
        polygonView = view.findViewById(R.id.polygonView);
        sourceFrame = view.findViewById(R.id.sourceFrame);
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        view.findViewById(R.id.iv_pixel).setOnClickListener(this);
        view.findViewById(R.id.iv_confirm).setOnClickListener(this);

        // Paired with destroyRectifyContext in onDestroyView.
        getPresenter().createRectifyContext();
        // The frame has no size before its first layout pass, so the load waits for it.
        sourceFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so later layout passes do not start another load.
                        sourceFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Target size is the frame less 10dp on each side; e.g. a 1080x1600 px
                        // frame at 3x density loses 60 px per axis and gives 1020x1540.
                        int mPadding = SystemUtils.dpToPx(getContext(), 10);
                        int[] size = new int[2];
                        size[0] = sourceFrame.getWidth() - 2 * mPadding;
                        size[1] = sourceFrame.getHeight() - 2 * mPadding;

                        loadTask = new LoadTask(filePath, size);
                        loadTask.execute();
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanActivity = (ScanActionListener) getActivity();
        filePath = getArguments().getString("file_path");
        fileType = getArguments().getInt("file_type");
    }

    @Override
    protected CropPresenter createPresenter() {
        return new CropPresenter(getActivity());
    }

    @Override
    public void onDestroyView() {
        getPresenter().destroyRectifyContext();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a late load
        // or crop does not touch the views and fields nulled below.
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        if (cropTask != null && !cropTask.isCancelled())
            cropTask.cancel(true);

        super.onDestroyView();
        scanActivity = null;
        // With rotation never changed, currentBitmap and originalBitmap are the same object; the
        // isRecycled check below then skips the second recycle.
        if (currentBitmap != null && !currentBitmap.isRecycled())
            currentBitmap.recycle();
        currentBitmap = null;

        if (originalBitmap != null && !originalBitmap.isRecycled())
            originalBitmap.recycle();
        originalBitmap = null;

        filePath = null;
        sourceImageView = null;
        sourceFrame = null;
        polygonView = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                scanActivity.onConfirm();
                break;
            case R.id.iv_left:
                rotation -= 90;
                if (rotation % 360 == 0)
                    rotation = 0;
                // Rotates the original by the total angle rather than the shown bitmap by 90, then
                // redetects corners because the old points belong to the previous orientation.
                currentBitmap = getPresenter().rotateBitmap(originalBitmap, rotation);
                sourceImageView.setImageBitmap(currentBitmap);
                showPolygon(currentBitmap);
                break;
            case R.id.iv_right:
                rotation += 90;
                if (rotation % 360 == 0)
                    rotation = 0;
                currentBitmap = getPresenter().rotateBitmap(originalBitmap, rotation);
                sourceImageView.setImageBitmap(currentBitmap);
                showPolygon(currentBitmap);
                break;
            case R.id.iv_pixel:
                polygonView.resetCorners();
                break;
            case R.id.iv_confirm:
                Map<Integer, PointF> points = polygonView.getPoints();
                // Only a complete four-corner polygon starts a crop; otherwise an error toast is
                // shown and nothing is saved.
                if (polygonView.hasFourPoints(points)) {
                    cropTask = new CropTask(points, fileType, polygonView.getMaxSize());
                    // The on-screen bitmap's width and height arrive in doInBackground as
                    // params[0] and params[1].
                    cropTask.execute(currentBitmap.getWidth(), currentBitmap.getHeight());
                }
                else {
                    SystemUtils.showLongToast(getContext(), "图片处理异常");
                }
                break;
        }
    }

    private void showPolygon(Bitmap bitmap) {
        // Detection runs on the UI thread against the bitmap being displayed, and the polygon is
        // sized to that bitmap before the points are applied.
        Map<Integer, PointF> pointFMap = getPresenter().detectCorners(bitmap);
        polygonView.setVisibility(View.VISIBLE);
        polygonView.setPolygonSize(bitmap.getWidth(), bitmap.getHeight());
        polygonView.setPointsIfComplete(pointFMap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Decodes the preview off the UI thread behind a loading dialog the user cannot dismiss.
     */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        private int[] sizes;
        public LoadTask(String filePath, int[] size) {
            sizes = size;
            path = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.scanning));
            setLoadingCancelable(false);
            showLoading();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // sizes holds the frame's inner width and height computed in the layout listener.
            return getPresenter().loadPreview(path, sizes[0], sizes[1]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dismissLoading();
            // A null preview leaves nothing to crop, so after a toast the whole activity is
            // finished.
            if (bitmap != null) {
                originalBitmap = bitmap;
                currentBitmap = originalBitmap;
                sourceImageView.setImageBitmap(originalBitmap);
                showPolygon(originalBitmap);
            }
            else {
                SystemUtils.showLongToast(getContext(), "图片处理失败");
                getActivity().finish();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }
    }

    /**
     * Crops and saves in the background and returns the output path, or null when memory runs out.
     */
    private class CropTask extends AsyncTask<Integer, Void, String> {

        private Map<Integer, PointF> points;
        private int fileType;
        private int[] size;
        /**
         * Captured when the task is built, so nulling the fragment's filePath in onDestroyView
         * does not reach a running crop.
         */
        private final String filePath = CutFragment.this.filePath;

        public CropTask(Map<Integer, PointF> mPoints, int mFileType, int[] mSize) {
            points = mPoints;
            fileType = mFileType;
            size = mSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.scanning));
            setLoadingCancelable(false);
            showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // rotation is the fragment's current angle, read on the worker thread; points are
                // those taken when confirm was pressed.
                getPresenter().cropAndSave(fileType, size, rotation, filePath, points, params[0], params[1]);

                // Argument "type" of 1 or a FILE result returns the cropped path as is; IDCARD
                // also records the path with the presenter; any other type returns the path
                // produced by exportJpeg.
                if (getArguments().getInt("type", 0) == 1) {
                    return filePath;
                }

                if (fileType == FolderType.FILE.ordinal()) {
                    return filePath;
                }

                if (fileType == FolderType.IDCARD.ordinal()) {
                    getPresenter().savePath(filePath);
                    return filePath;
                }
                return getPresenter().exportJpeg(fileType, filePath);
            }
            catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // A null or empty path counts as failure.
            if (!TextUtils.isEmpty(string)) {
                scanActivity.onAction(1, string);
            }
            else {
                SystemUtils.showLongToast(getActivity(), "图片处理失败");
            }
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }
    }
}
