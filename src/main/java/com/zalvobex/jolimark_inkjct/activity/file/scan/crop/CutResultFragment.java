/*
 * Shows a cropped scan with a strip of six filtered versions, live saturation, brightness and
 * level adjustments, and quarter-turn rotation, then writes the chosen look back over the file at
 * full resolution. After the first layout a preview is loaded at the view's size, and FilterTask
 * with argument 0 renders the six variants in the background. Picking one makes it the working
 * bitmap, whose bytes setSource caches so applyAdjustments can re-render on each slider change.
 * The preview only displays the edits; confirm runs FilterTask with argument 1, which rebuilds
 * everything from the file through buildFilteredBitmap, saves it to the same path and then signals
 * onAction(2).
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.crop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brd.rectify.Rectify;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.ScanActionListener;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.CropPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.CropView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.BasePopup;
import app.popup.ImagePixelPopup;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CutResultFragment extends PresenterFragment<CropPresenter> implements CropView, ImagePixelPopup.PixelListener, OnItemClickListener {

    private ScanActionListener scanActivity;
    private ImageView previewView;
    private ImageView menuButton;
    private FilterAdapter adapter;
    private RecyclerView pickRecycler;
    /**
     * Its listener calls this fragment's onOffsetChanged, onSecondValueChanged and
     * onThirdValueChanged; resetProgress is called on it whenever the adjustments are reset.
     */
    private ImagePixelPopup popupMenu;

    /**
     * Dimensions of the bitmap last given to setSource, used with pixels by applyAdjustments.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Byte count for four bytes per pixel; * binds before <<, so e.g. 600x800 gives 480000 << 2 =
     * 1920000.
     */
    private int bitmapSize;
    /**
     * Bytes of the unadjusted working bitmap, the fixed input of every slider re-render.
     */
    private byte[] pixels;

    /**
     * Working bitmap: the selected variant, turned by the rotate buttons, without slider
     * adjustments, which exist only in previewView.
     */
    private Bitmap currentBitmap;
    /**
     * Six renderings from FilterTask whose index equals the filter number used by onItemClick and
     * buildFilteredBitmap: 0 auto-optimize, 1 original, 2 brightened, 3 sharpened, 4 gray, 5 local
     * binarization.
     */
    private ArrayList<Bitmap> variants = new ArrayList<>();
    private String filePath;

    /**
     * Total turn since the last filter pick, replayed on the full-resolution file at confirm.
     */
    private float rotation = 0;
    /**
     * Starts at 3 because the sharpened variant is the one FilterTask selects first.
     */
    private int filterType = 3;
    /**
     * 0, 50 and 50 are the neutral values that buildFilteredBitmap skips and setSource restores on
     * reset.
     */
    private double saturation = 0;
    private double brightness = 50;
    private double level = 50;

    private void setSource(Bitmap bitmap, boolean resetSeekBar) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bitmapSize = width * height << 2;
        pixels = BitmapUtils.bitmapToBytes(bitmap);
        // 滤镜改变重置为默认
        if (resetSeekBar) {
            saturation = 0;
            brightness = 50;
            level = 50;
            // popupMenu must already exist; initData creates it before the first call from the
            // layout listener.
            popupMenu.resetProgress();
        }
    }

    /**
     * Each change starts from the cached pixels, so slider moves never compound; saturation writes
     * into a fresh buffer and the next two passes work in place on it. setSource must have run
     * first.
     */
    private Bitmap applyAdjustments(double saturation, double brightness, double level) {
        byte[] outBytes = new byte[bitmapSize];
        Rectify.saturationImage(pixels, width, height, outBytes, saturation);
        Rectify.brightenImage(outBytes, width, height, outBytes, brightness);
        Rectify.levelImage(outBytes, width, height, outBytes, level);
        return BitmapUtils.bytesToBitmap(outBytes, width, height);
    }

    // Reloads the full image and applies the current rotation, filter and adjustments to it.
    private Bitmap buildFilteredBitmap(String path) {
        // The rotate buttons never touch the file, so the angle is replayed here on the full-size
        // decode.
        Bitmap source = BitmapUtils.decodeFile(path);
        if (rotation != 0) {
            source = BitmapUtils.rotateWithScale(source, rotation, false);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int length = width * height << 2;
        byte[] bytes = BitmapUtils.bitmapToBytes(source);
        byte[] outBytes = new byte[length];
        boolean filtered = false;

        // Filter numbers and parameters follow FilterTask's variant order so the saved image
        // reproduces the picked thumbnail; autoOptimize's last argument is 0 for FILE documents
        // and 1 otherwise.
        switch (filterType) {
            case 0:
                Rectify.autoOptimize(bytes, width, height, outBytes, getArguments().getInt("file_type") == FolderType.FILE.ordinal() ? 0 : 1);
                filtered = true;
                break;
            case 2:
                Rectify.brightenImage(bytes, width, height, outBytes, 100);
                filtered = true;
                break;
            case 3:
                Rectify.sharpenImage(bytes, width, height, outBytes);
                filtered = true;
                break;
            case 4:
                Rectify.grayImage(bytes, width, height, outBytes);
                filtered = true;
                break;
            case 5:
                Rectify.localBinaryzation(bytes, width, height, outBytes, 0.9);
                filtered = true;
                break;
        }
        // The decoded source is returned unchanged only for filter 1 with all three adjustments at
        // their neutral values; the adjustments below work on the original's pixels for filter 1.
        if (filterType != 1)
            filtered = true;
        else
            System.arraycopy(bytes, 0, outBytes, 0, length);

        // Same order as applyAdjustments: saturation, then brightness, then level.
        if (saturation != 0) {
            Rectify.saturationImage(outBytes, width, height, outBytes, saturation);
            filtered = true;
        }

        if (brightness != 50) {
            Rectify.brightenImage(outBytes, width, height, outBytes, brightness);
            filtered = true;
        }

        if (level != 50) {
            Rectify.levelImage(outBytes, width, height, outBytes, level);
            filtered = true;
        }

        return filtered ? BitmapUtils.bytesToBitmap(outBytes, width, height) : source;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cut_result;
    }

    @Override
    protected void initData() {
        filePath = getArguments().getString("file_path");

        // initData relies on initView having already bound menuButton, previewView and
        // pickRecycler.
        popupMenu = new ImagePixelPopup(getContext(), menuButton);
        popupMenu.setListener(this);
        popupMenu.setCallback(new BasePopup.VisibilityCallback() {
            @Override
            public void onVisibilityChanged(PopupWindow window, boolean isShow) {
                // While the adjustment popup is open the filter strip is hidden and the menu icon
                // shows its selected state.
                if (isShow) {
                    menuButton.setImageResource(R.drawable.c_menu_choose);
                    pickRecycler.setVisibility(View.GONE);
                }
                else {
                    menuButton.setImageResource(R.drawable.c_menu);
                    pickRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Loaded on the UI thread at the view's measured size, known only after this first
                // layout; a null result stops here and no variants are built.
                currentBitmap = getPresenter().loadPreview(filePath, previewView.getWidth(), previewView.getHeight());
                if (currentBitmap == null)
                    return;
                previewView.setImageBitmap(currentBitmap);
                setSource(currentBitmap, true);
                // Argument 0 asks FilterTask for the six preview variants.
                new FilterTask(currentBitmap).execute(0);
            }
        });
        adapter = new FilterAdapter(getContext());
        pickRecycler.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        previewView = view.findViewById(R.id.iv_show);
        menuButton = view.findViewById(R.id.iv_pixel);
        menuButton.setOnClickListener(this);
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        view.findViewById(R.id.iv_confirm).setOnClickListener(this);

        pickRecycler = view.findViewById(R.id.pick_recycler);
        pickRecycler.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 5)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pickRecycler.setLayoutManager(layoutManager);
    }

    @Override
    public void onThirdValueChanged(int progress) {
        level = progress;
        // Each slider stores its value and re-renders the preview from the cached pixels, leaving
        // currentBitmap unadjusted.
        previewView.setImageBitmap(applyAdjustments(saturation, brightness, level));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanActivity = (ScanActionListener) getActivity();
    }

    @Override
    protected CropPresenter createPresenter() {
        return new CropPresenter(getContext());
    }

    @Override
    public void onSecondValueChanged(int progress) {
        brightness = progress;
        previewView.setImageBitmap(applyAdjustments(saturation, brightness, level));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scanActivity = null;
        if (currentBitmap != null && !currentBitmap.isRecycled())
            currentBitmap.recycle();
        currentBitmap = null;
        previewView = null;
        menuButton = null;
        popupMenu = null;
        pickRecycler = null;
        adapter = null;
        pixels = null;
        variants.clear();
        variants = null;
        filePath = null;
        bitmapSize = 0;
    }

    @Override
    public void onItemClick(View v, int filter) {
        // Variants are unrotated previews, so rotation returns to 0 and the sliders are reset; the
        // switch amounts to variants.get(filter) for 0 to 5.
        filterType = filter;
        switch (filter) {
            case 0:
                currentBitmap = variants.get(0);
                break;
            case 1:
                currentBitmap = variants.get(1);
                break;
            case 2:
                currentBitmap = variants.get(2);
                break;
            case 3:
                currentBitmap = variants.get(3);
                break;
            case 4:
                currentBitmap = variants.get(4);
                break;
            case 5:
                currentBitmap = variants.get(5);
                break;
        }
        rotation = 0;
        previewView.setImageBitmap(currentBitmap);
        setSource(currentBitmap, true);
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
                // The working bitmap and the displayed bitmap are rotated separately so on-screen
                // adjustments survive; setSource without reset recaches the rotated bytes and
                // dimensions.
                currentBitmap = BitmapUtils.rotateWithScale(currentBitmap, -90, false);
                previewView.setImageBitmap(BitmapUtils.rotateWithScale(((BitmapDrawable) previewView.getDrawable()).getBitmap(), -90, false));
                setSource(currentBitmap, false);
                break;
            case R.id.iv_right:
                rotation += 90;
                if (rotation % 360 == 0)
                    rotation = 0;
                currentBitmap = BitmapUtils.rotateWithScale(currentBitmap, 90, false);
                previewView.setImageBitmap(BitmapUtils.rotateWithScale(((BitmapDrawable) previewView.getDrawable()).getBitmap(), 90, false));
                setSource(currentBitmap, false);
                break;
            case R.id.iv_pixel:
                popupMenu.showAtBottom(v);
                break;
            case R.id.iv_confirm:
                // Argument 1 renders and saves the full-resolution result; the same path is read
                // and then overwritten.
                new FilterTask(filePath).execute(1);
                break;
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        saturation = offset;
        previewView.setImageBitmap(applyAdjustments(saturation, brightness, level));
    }

    /**
     * Argument 0 builds preview variants from sourceBitmap; any other value renders and saves the
     * file at path and returns an empty list, which onPostExecute takes as the signal that saving
     * finished.
     */
    private class FilterTask extends AsyncTask<Integer, Object, List<Bitmap>> {
        private Bitmap sourceBitmap;
        private String path;

        public FilterTask(Bitmap mSource) {
            sourceBitmap = mSource;
        }

        public FilterTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            setLoadingCancelable(false);
            showLoading(getString(R.string.scanning));
        }

        @Override
        protected List<Bitmap> doInBackground(Integer... params) {
            int filter = params[0];
            List<Bitmap> list = new ArrayList<>();
            if (filter == 0) {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                // Every filter reads these untouched source bytes, so each variant is independent;
                // outBytes serves as the output buffer for all of them.
                byte[] bytes = BitmapUtils.bitmapToBytes(sourceBitmap);
                int length = width * height << 2;
                byte[] outBytes = new byte[length];
                Rectify.autoOptimize(bytes, width, height, outBytes, getArguments().getInt("file_type") == FolderType.FILE.ordinal() ? 0 : 1);
                list.add(BitmapUtils.bytesToBitmap(outBytes, width, height));
                // Index 1 is the source bitmap itself.
                list.add(sourceBitmap);
                Rectify.brightenImage(bytes, width, height, outBytes, 100);
                list.add(BitmapUtils.bytesToBitmap(outBytes, width, height));
                Rectify.sharpenImage(bytes, width, height, outBytes);
                list.add(BitmapUtils.bytesToBitmap(outBytes, width, height));
                Rectify.grayImage(bytes, width, height, outBytes);
                list.add(BitmapUtils.bytesToBitmap(outBytes, width, height));
                Rectify.localBinaryzation(bytes, width, height, outBytes, 0.9);
                list.add(BitmapUtils.bytesToBitmap(outBytes, width, height));
            }
            else {
                Bitmap bitmap = buildFilteredBitmap(path);
                FileUtils.saveBitmap(bitmap, filePath, 100);
                // Only the saved file is needed afterwards, so the full-size bitmap is recycled at
                // once.
                bitmap.recycle();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Bitmap> list) {
            super.onPostExecute(list);
            dismissLoading();
            // The view may be destroyed while the task runs; onDestroyView nulls previewView and
            // variants, so nothing below may run then.
            if (previewView == null)
                return;
            // A non-empty list comes only from the variant pass.
            if (list.size() > 0) {
                variants.clear();
                variants.addAll(list);

                adapter.addImages(1, list);
                // Index 3, the sharpened variant, starts selected, matching filterType's initial
                // value.
                currentBitmap = variants.get(3);
                pickRecycler.scrollToPosition(3);
                previewView.setImageBitmap(currentBitmap);
                setSource(currentBitmap, true);
            }
            else {
                // An empty list means the confirm save is done, and the host is told with
                // onAction(2).
                System.gc();
                scanActivity.onAction(2);
            }
        }
    }
}
