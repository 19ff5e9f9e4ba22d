/*
 * Hosts the label editor: a scalable canvas of elements, three tabs backed by fragments, and
 * buttons that act on the selected element or save and preview. After the first layout pass the
 * canvas is fitted to its container and the label size, and any ViewInfo list passed under
 * "e_data" is rescaled by the presenter and placed on it. Save and preview both go through
 * checkAndSave. If the settings tab holds changed values, they are applied and the draw-and-save
 * runs 500 ms later through the handler; otherwise the draw runs at once. Successful results
 * arrive in onLoadResult, where type 4 shows a toast and type 12 opens PreviewElableActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.DrawInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.DrawInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.ViewInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.ImageChooseActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.SignChooseActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EMoveScaleLayout;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.NoScrollViewPager;

import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.util.ArrayList;

/**
 : 编辑标签
 */
public class EditLableActivity extends PresenterActivity<LabelPresenter> implements LableListView, EMoveScaleLayout.OnSelectedViewListener {
    // Message 10: draw and save the label after new settings were applied
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only checkAndSave sends this, and only after applyLableInfo has resized the canvas;
            // isPreview, set by the pressed button, picks the save call.
            if (msg.what == 10) {
                clearSelection();
                getPresenter().drawBitmap(EditLableActivity.this, editLayout.getNowWidth(), editLayout.getNowHeight(), lable.getRadius(),
                        editLayout.getScale(), editLayout.getViewsInfo(), 0, 1, new DrawInfoCallback() {
                            @Override
                            public void onDrawInfo(DrawInfo info) {
                                if (isPreview) {
                                    // isUpdate is true on this path because checkAndSave set it
                                    // before scheduling, so the changed label is passed along.
                                    getPresenter().saveLabelWithPreview(info, lable.getId(), editLayout, isUpdate ? lable : null);
                                } else {
                                    getPresenter().saveLabel(info, lable.getId(), editLayout, isUpdate ? lable : null);
                                }
                            }
                        });
            }
            // Returns true for every message, so none is passed on for further handling.
            return true;
        }
    });

    private TextView titleView;
    private NoScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private FrameLayout sizeLayout;
    private EMoveScaleLayout editLayout;
    /**
     * Set by onViewSelected from the canvas and cleared by delete and clearSelection. The delete,
     * undo, enlarge and shrink buttons all need it non-null.
     */
    protected EBaseView selectedView;
    /**
     * Read from the intent's "e_lable" in initView and changed in place by applyLableInfo. It is
     * kept across recreation under "lable".
     */
    protected LableInfo lable;
    /**
     * Reset at the start of every checkAndSave and set true only when new settings are applied.
     */
    private boolean isUpdate = false;
    /**
     * Written by the save and preview buttons and read later by the delayed handler message.
     */
    private boolean isPreview = false;

    /**
     * Keeps title, model and canvas in step. refreshScale and setRoundedCorner resize the canvas
     * before the delayed draw reads its size, scale and radius.
     */
    protected void applyLableInfo(int width, int height, int rs, String name) {
        titleView.setText(name);
        lable.setWidth(width);
        lable.setHeight(height);
        lable.setRadius(rs);
        lable.setName(name);
        editLayout.refreshScale(width, height);
        editLayout.setRoundedCorner(rs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_elable_edit;
    }

    @Override
    public void onViewSelected(EBaseView view) {
        selectedView = view;
        refreshAttrPanel();
    }

    @Override
    protected void initView() {
        lable = getIntent().getParcelableExtra("e_lable");
        // Uses titleView and editLayout, which are looked up in initData.
        titleView.setText(lable.getName());
        editLayout.setOnSelectedViewListener(this);
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(new InsetLableFragment());
        list.add(new LableAttrFragment());
        list.add(new LabelCreateFragment());
        // Tab order fixes the indices used elsewhere: refreshAttrPanel looks at index 1, and
        // checkAndSave looks at index 2.
        tabLayout.setViewPager(viewPager, new String[]{"插入", "属性", "设置"}, this, list);

        // Container and canvas sizes are only known after layout, so fitting waits for the first
        // global layout pass.
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself so that fitting and element loading happen once, not
                // on every later layout.
                editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                editLayout.fitToSize(sizeLayout.getWidth(), sizeLayout.getHeight(),
                        lable.getWidth(), lable.getHeight());
                editLayout.setRoundedCorner(lable.getRadius());
                // Runs after fitToSize so scaleViewInfos gets the fitted scale.
                loadViewsFromIntent();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        editLayout = findViewById(R.id.eLayout);
        titleView = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        sizeLayout = findViewById(R.id.fl_size);
    }

    /**
     * Image and signature open a chooser with request codes 1 and 2, and the element is added
     * later in onActivityResult. Every other type is added straight away from item.
     */
    public void addView2(EBaseView.ViewType type, ViewInfo item) {
        if (type == EBaseView.ViewType.IMG) {
            Intent intent = new Intent(this, ImageChooseActivity.class);
            startActivityForResult(intent, 1);
            return;
        }
        if (type == EBaseView.ViewType.SIGN) {
            Intent iSign = new Intent(this, SignChooseActivity.class);
            startActivityForResult(iSign, 2);
            return;
        }
        editLayout.addElement(type, item, true);
    }

    public EBaseView getSelectedView() {
        return selectedView;
    }

    public LableInfo getLable() {
        return lable;
    }

    public void loadViewsFromIntent() {
        ArrayList<ViewInfo> data = getIntent().getParcelableArrayListExtra("e_data");
        // A fresh label from CreateLableActivity carries only "e_lable", so nothing is loaded in
        // that case.
        if (data == null || data.isEmpty()) {
            return;
        }
        showLoading();
        // The loading dialog stays up until the callback. A null result leaves the canvas without
        // elements.
        presenter.scaleViewInfos(data, editLayout.getScale(), new ViewInfoCallback() {
            @Override
            public void onResult(ArrayList<ViewInfo> data) {
                dismissLoading();
                if (data != null) {
                    editLayout.setViewsInfo(data);
                }
            }
        });
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(this);
    }

    @Override
    public boolean onLoadResult(int type, String data, boolean isOk) {
        if (isOk) {
            // Both flags are set on every successful result, before the type is checked.
            presenter.setUpdated(1, true);
            presenter.setUpdated(2, true);

            if (type == 4) {
                SystemUtils.showToast(this, "保存成功");
            } else if (type == 12) {
                LableInfo item = YMApp.gson.fromJson(data, LableInfo.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("e_lable", item);
                // The preview gets the canvas pixel size, its scale and the current elements along
                // with the parsed label.
                bundle.putInt("w", editLayout.getWidth());
                bundle.putInt("h", editLayout.getHeight());
                bundle.putFloat("s", editLayout.getScale());
                bundle.putParcelableArrayList("e_data", editLayout.getViewsInfo());
                SystemUtils.openActivity(this, PreviewElableActivity.class, bundle);
            }
        }
        return isOk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent are ignored.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == 1) {
                // The image is decoded with 500, 500 bounds, saved at quality 100 to a new path,
                // and that path kept in item.v.
                Bitmap bmp = BitmapUtils.loadSampledBitmap(data.getStringExtra("e_data"),
                        500, 500);
                // If the path cannot be decoded, no file is written and no element is added.
                if (bmp == null) {
                    return;
                }
                String path = getPresenter().newImagePath();
                FileUtils.saveBitmap(bmp, path, 100);

                ViewInfo item = new ViewInfo();
                // The decoded bitmap is attached to the element for display on the canvas.
                item.bitmap = bmp;
                item.v = path;
                editLayout.addElement(EBaseView.ViewType.IMG, item, true);
            } else if (requestCode == 2) {
                // The signature chooser returns its bitmap as a Parcelable extra and its name
                // under "e_name".
                Bitmap bmp = data.getParcelableExtra("e_data");
                String name = data.getStringExtra("e_name");
                if (bmp == null) {
                    return;
                }
                ViewInfo item = new ViewInfo();
                item.bitmap = bmp;
                item.v = name;
                editLayout.addElement(EBaseView.ViewType.SIGN, item, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                isPreview = false;
                // A true result means checkAndSave has switched tabs or scheduled the delayed
                // save, so returning here avoids a second draw.
                if(checkAndSave()){
                    return;
                }
                // Deselects the element before the canvas state is read for drawing.
                clearSelection();
                getPresenter().drawBitmap(EditLableActivity.this, editLayout.getNowWidth(), editLayout.getNowHeight(), lable.getRadius(),
                        editLayout.getScale(), editLayout.getViewsInfo(), 0, 1, new DrawInfoCallback() {
                            @Override
                            public void onDrawInfo(DrawInfo info) {
                                // checkAndSave returned false to reach this point, which leaves
                                // isUpdate false, so null is passed for the label.
                                getPresenter().saveLabel(info, lable.getId(), editLayout, isUpdate ? lable : null);
                            }
                        });
                break;
            case R.id.ib_del:
                if (selectedView == null) {
                    SystemUtils.showToast(this, "请选择要删除的内容！");
                    return;
                }
                selectedView.removeFromParent();
                // Dropping the reference means the next action needs a fresh selection.
                selectedView = null;

                refreshAttrPanel();
                break;
            case R.id.ib_cancel:
                if (selectedView == null) {
                    SystemUtils.showToast(this, "请选择要撤销的内容！");
                    return;
                }
                selectedView.undoLast();
                break;
            case R.id.ib_fd:
                if (selectedView == null) {
                    SystemUtils.showToast(this, "请选择要放大的内容！");
                    return;
                }
                // true for the enlarge button here, false for the shrink button below.
                selectedView.setScale(true);
                break;
            case R.id.ib_sx:
                if (selectedView == null) {
                    SystemUtils.showToast(this, "请选择要缩小的内容！");
                    return;
                }
                selectedView.setScale(false);
                break;
            case R.id.ib_review:
                // Set before checkAndSave so that the delayed handler path also calls
                // saveLabelWithPreview.
                isPreview = true;
                if(checkAndSave()){
                    return;
                }
                clearSelection();
                getPresenter().drawBitmap(EditLableActivity.this, editLayout.getNowWidth(), editLayout.getNowHeight(), lable.getRadius(),
                        editLayout.getScale(), editLayout.getViewsInfo(), 0, 1, new DrawInfoCallback() {
                            @Override
                            public void onDrawInfo(DrawInfo info) {
                                getPresenter().saveLabelWithPreview(info, lable.getId(), editLayout, isUpdate ? lable : null);
                            }
                        });
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored label replaces the one read from the intent. If the key is missing, lable
        // becomes null and the title is left alone.
        lable = savedInstanceState.getParcelable("lable");
        if (lable != null) {
            titleView.setText(lable.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the settings applied by applyLableInfo, since the intent still holds the label as
        // it was first passed in.
        outState.putParcelable("lable", lable);
        super.onSaveInstanceState(outState);
    }

    private void clearSelection() {
        // Acts only when the view still reports itself selected; the attributes panel is then
        // refreshed to show no selection.
        if (selectedView != null && selectedView.isSelect()) {
            selectedView.setSelect(false);
            selectedView = null;

            refreshAttrPanel();
        }
    }

    private void refreshAttrPanel() {
        // Refreshes only while the attributes tab, index 1, is showing. instantiateItem returns
        // the fragment the adapter already holds for that position.
        if (viewPager.getCurrentItem() == 1) {
            LableAttrFragment fg = (LableAttrFragment) ((FragmentPagerAdapter) viewPager.getAdapter())
                    .instantiateItem(viewPager, viewPager.getCurrentItem());
            fg.showAttrFragment();
        }
    }

    // Returns true when saving is taken over: the settings tab is shown, or new
    // label settings are applied and a delayed save is scheduled
    private boolean checkAndSave() {
        isUpdate = false;
        // If the settings fragment is not attached or has not loaded its data, this returns false
        // and the save goes ahead with the current label.
        Fragment fg = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(2);
        if (fg.isAdded() == false) {
            return false;
        }
        LabelCreateFragment createFragment = (LabelCreateFragment) fg;
        if (createFragment.isDataLoaded() == false) {
            return false;
        }
        LableInfo updateInfo = createFragment.getLableInfo();
        // A null result switches to the settings tab and stops the save.
        if (updateInfo == null) {
            if (viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2);
            }
            return true;
        }
        // Only a difference from the current label triggers an update. For example, if radius
        // changes from 2 to 3, the new values are applied, and 500 ms later message 10 draws and
        // saves with isUpdate true.
        if (updateInfo.equals(lable) == false) {
            SystemUtils.hideKeyboard(this);
            showLoading();
            isUpdate = true;
            applyLableInfo(updateInfo.getWidth(), updateInfo.getHeight(), updateInfo.getRadius(), updateInfo.getName());
            handler.sendEmptyMessageDelayed(10, 500);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes a pending message 10 so no delayed save runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
