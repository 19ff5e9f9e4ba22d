/*
 * Pages through a list of image paths full screen. When opened with photoCanChecked, it also lets
 * the user tick or untick each image and returns the ticked subset. Each path becomes a PhotoItem
 * that starts checked. currentIndex is shared by the page-change callback, updatePageInfo and the
 * checkbox listener, so a check change applies to the page on screen. On save, the checked paths
 * are returned with RESULT_OK only if they differ from the original list; otherwise no result is
 * set, and the screen closes either way. initView configures the pager, page label and save button
 * that initData finds.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.photo.MaterialProgressBar;
import com.zalvobex.jolimark_inkjct.view.photo.PhotoItem;
import com.zalvobex.jolimark_inkjct.view.photo.PhotoView;

import app.util.SystemUtils;

import java.util.ArrayList;

public class PhotoPreviewActivity extends PresenterActivity<BasePresenter2> implements BaseView, ViewPager.OnPageChangeListener, View.OnClickListener {
    private CheckBox checkBox;
    private TextView pageText;
    private Button saveButton;
    private ViewPager viewPager;
    private boolean barVisible;
    /**
     * Set from the photoCanChecked extra. When it is false, checkBox is never looked up, so every
     * use of checkBox is guarded by this flag.
     */
    private boolean canCheck;
    /**
     * The index of the page on screen: taken from photoCurrent at start and from onPageSelected
     * afterwards. Both updatePageInfo and CheckChangeListener index photos with it.
     */
    protected int currentIndex;
    protected ArrayList<PhotoItem> photos;
    /**
     * The paths as received, kept unchanged so isSelectionChanged can compare the final checked
     * list against them in order.
     */
    private ArrayList<String> originalPaths;
    /**
     * Builds one inflated page per photo on demand. getCount reports 0 while photos is null.
     */
    private androidx.viewpager.widget.PagerAdapter pagerAdapter = new androidx.viewpager.widget.PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so an identity check is enough to match
            // them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent because the view is added to the container explicitly
            // further down.
            View view = LayoutInflater.from(PhotoPreviewActivity.this).inflate(com.zalvobex.jolimark_inkjct.R.layout.item_photo_preview, null, false);
            PhotoView photoView = view.findViewById(com.zalvobex.jolimark_inkjct.R.id.image_detail);
            MaterialProgressBar progressBar = view.findViewById(com.zalvobex.jolimark_inkjct.R.id.progress);
            String path = photos.get(position).getPath();
            progressBar.setVisibility(View.VISIBLE);
            // Each image is loaded at no more than 1000 by 1000 pixels, with the launcher icon
            // shown on failure. Both listener callbacks hide the spinner and return false, so
            // Glide still puts the loaded or error drawable on the view.
            com.bumptech.glide.Glide.with(PhotoPreviewActivity.this.getBaseContext())
                    .load(path)
                    .override(1000, 1000)
                    .error(com.zalvobex.jolimark_inkjct.R.drawable.ic_launcher)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);
            photoView.enable();
            photoView.setOnClickListener(photoClickListener);
            container.addView(view);
            return view;
        }
    };
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            barVisible = !barVisible;
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getLayoutId() {
        return com.zalvobex.jolimark_inkjct.R.layout.activity_photop_review;
    }

    @Override
    protected void initView() {
        originalPaths = getIntent().getStringArrayListExtra("photoPaths");
        // Every item starts checked, so an untouched selection equals originalPaths and
        // submitSelection sets no result.
        photos = buildPhotoItems(originalPaths);
        currentIndex = getIntent().getIntExtra("photoCurrent", 0);
        canCheck = getIntent().getBooleanExtra("photoCanChecked", false);

        if (photos == null) {
            return;
        }

        // The checkbox, its listener and the page label are set up only in check mode. In
        // view-only mode the save button is just hidden.
        if (canCheck) {
            saveButton.setVisibility(View.VISIBLE);
            checkBox = findViewById(com.zalvobex.jolimark_inkjct.R.id.checkBox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CheckChangeListener());
            pageText.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.INVISIBLE);
        }

        // Shows the starting page in the label, for example currentIndex 2 of 5 photos reads
        // "3/5", before the adapter is attached and the pager jumps to that index.
        updatePageInfo();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RelativeLayout headLayout = findViewById(com.zalvobex.jolimark_inkjct.R.id.layout_top_app);
        pageText = findViewById(com.zalvobex.jolimark_inkjct.R.id.tvPage);
        saveButton = findViewById(com.zalvobex.jolimark_inkjct.R.id.bt_save);
        viewPager = findViewById(com.zalvobex.jolimark_inkjct.R.id.viewPager);
        viewPager.setPageMargin(SystemUtils.dpToPx(this, 10.0F));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        updatePageInfo();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    /**
     * The label is 1-based: index 0 in a list of 4 reads "1/4". When setChecked changes the
     * checkbox state, it fires CheckChangeListener, which writes the same value back to the item
     * and restyles the text.
     */
    protected void updatePageInfo() {
        pageText.setText((currentIndex + 1) + "/" + photos.size());
        if (canCheck) {
            checkBox.setChecked(photos.get(currentIndex).isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zalvobex.jolimark_inkjct.R.id.ib_back:
                finish();
                break;
            case com.zalvobex.jolimark_inkjct.R.id.bt_save:
                submitSelection();
                break;
            default:
                break;
        }
    }

    /**
     * In view-only mode no result is set. onBackPressed closes the screen in both modes.
     */
    private void submitSelection() {
        if (canCheck) {
            ArrayList<String> selectedPaths = collectCheckedPaths(photos);
            // Only report a result when the selection differs from the original list
            if (isSelectionChanged(selectedPaths)) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("photoPaths", selectedPaths);
                setResult(RESULT_OK, intent);
            }
        }
        onBackPressed();
    }

    /**
     * Compares the lists in order. For example, ["a","b","c"] with "b" unticked gives ["a","c"];
     * the sizes differ, so it counts as changed. Because collectCheckedPaths keeps the original
     * order and only drops items, an equal size means the same list, and the method returns false
     * only when nothing was unticked.
     */
    private boolean isSelectionChanged(ArrayList<String> selectedPaths) {
        if (originalPaths.size() != selectedPaths.size()) {
            return true;
        }
        for (int i = 0; i < selectedPaths.size(); i++) {
            if (!originalPaths.get(i).equals(selectedPaths.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the items in order and keeps only the checked ones, so the result is always an
     * in-order subset of the original paths.
     */
    private ArrayList<String> collectCheckedPaths(ArrayList<PhotoItem> items) {
        ArrayList<String> checkedPaths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                checkedPaths.add(items.get(i).getPath());
            }
        }
        return checkedPaths;
    }

    /**
     * Wraps each path in a PhotoItem created with true, which is read back as its checked state.
     */
    private ArrayList<PhotoItem> buildPhotoItems(ArrayList<String> paths) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            items.add(new PhotoItem(paths.get(i), true));
        }
        return items;
    }

    /**
     * Records the new state on the photo currently shown, then restyles the checkbox with one
     * colour and label when checked and another when unchecked.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            photos.get(currentIndex).setChecked(isChecked);
            if (isChecked) {
                checkBox.setTextColor(-2883584);
                checkBox.setText("选中");
            } else {
                checkBox.setTextColor(-2565928);
                checkBox.setText("未选");
            }
        }
    }
}
