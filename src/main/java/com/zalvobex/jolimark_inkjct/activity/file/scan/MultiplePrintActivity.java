/*
 * Previews several image paths from the "data" string-array extra in a ViewPager and prints them
 * through PrintPresenter with the chosen paper size, direction, quality and copies. Five or fewer
 * images go straight to printFileList, and more are handed to generatePrintFile. When the
 * presenter calls showFile with a path, it reads the same settings again and submits that path
 * with printJob. Printer choice goes through ChooseDevicesActivity with request code 1. showError
 * and onPrintStarted report the outcome and finish on success.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PrintPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.scan.picker.PrintView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.util.ImageLoader;
import app.util.PrinterMessages;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图打印
 */
public class MultiplePrintActivity extends PresenterActivity<PrintPresenter> implements PrintView {

    /**
     * Same list object is handed to the pager adapter, so the adapter's count follows its
     * contents.
     */
    private ArrayList<String> fileLists = new ArrayList<>();

    /**
     * Both page indexes start at 0 and are passed as they are to printFileList and printJob.
     */
    private int endPageIndex = 0;
    private int startPageIndex = 0;
    private int copies = 1;

    private TextView copiesView;
    private TextView printNameView;
    private RadioGroup sizeGroup;
    private RadioGroup qualityGroup;
    private RadioGroup directionGroup;
    private ViewPager viewPager;

    /**
     * 提交打印
     */
    private void submitPrint() {
        // 1. 打印纸的大小
        int sizeType = 0;
        if (sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4) {
            sizeType = 0;
        } else {
            sizeType = 1;
        }
        // 2. 打印纸的排版
        int direction = 0;
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_direction_h) {
            direction = 0;
        } else {
            direction = 1;
        }
        // 3. 打印模式
        int mode = 0;
        if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_standard) {
            mode = 0;
        } else if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_economics) {
            mode = 1;
        } else {
            mode = 2;
        }

        // 4. 打印
        if (fileLists.size() <= 5) {
            getPresenter().printFileList(fileLists, copies, mode, sizeType, startPageIndex,endPageIndex,direction);
        } else {
            getPresenter().generatePrintFile(fileLists);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multiple_print;
    }

    @Override
    protected void initView() {
        ArrayList<String> data = getIntent().getStringArrayListExtra("data");
        // Cleared first so a second initView does not duplicate paths; the intent must carry a
        // "data" list or addAll fails on null.
        fileLists.clear();
        fileLists.addAll(data);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, fileLists);
        viewPager.setAdapter(adapter);
        if (getPresenter().getPrinterType() != 0) {
            printNameView.setText(getPresenter().getPrinterInfo().getName());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        copiesView = findViewById(R.id.tv_copies);
        printNameView = findViewById(R.id.tv_print_name);
        sizeGroup = findViewById(R.id.rg_size);
        qualityGroup = findViewById(R.id.rg_quality);
        directionGroup = findViewById(R.id.rg_direction);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected PrintPresenter createPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    public void showError(int code) {
        if (code == 0) {
            SystemUtils.showToast(this, "\u6253\u5370\u4efb\u52a1\u6dfb\u52a0\u6210\u529f");
            finish();
        } else {
            SystemUtils.showToast(this, PrinterMessages.getDownloadErrorMessage(code));
        }
    }

    /**
     * Prints the single path it receives with printJob, passing two fixed 1s and fileLists.size()
     * as the number of source images.
     */
    @Override
    public void showFile(String path) {
        // 1. 打印纸的大小
        int sizeType = 0;
        // Repeats submitPrint's mapping, so any change to a radio mapping has to be made in both
        // places.
        if (sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4) {
            sizeType = 0;
        } else {
            sizeType = 1;
        }
        // 2. 打印纸的排版
        int direction = 0;
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_direction_h) {
            direction = 0;
        } else {
            direction = 1;
        }
        // 3. 打印模式
        int mode = 0;
        if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_standard) {
            mode = 0;
        } else if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_economics) {
            mode = 1;
        } else {
            mode = 2;
        }

        // 4. 操作
        getPresenter().printJob(path, copies, mode, sizeType, startPageIndex,
                endPageIndex, 1, 1, fileLists.size(),direction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here request code 1 is the printer picker, unlike CutPrintImgActivity where 1 delivers a
        // new image.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                SBInfo sbInfo = data.getParcelableExtra("data");
                printNameView.setText(sbInfo.getName());
            } else {
                // On cancel the label resets only when no printer id is stored.
                if (TextUtils.isEmpty(getPresenter().getPrinterId())) {
                    printNameView.setText(R.string.pls_choose_print);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打印
            case R.id.bt_print:
                if (getPresenter().getPrinterType() == 0) {
                    SystemUtils.showToast(this, "\u8bf7\u5148\u9009\u62e9\u6253\u5370\u673a");
                } else {
                    submitPrint();
                }
                break;

            // 增加
            case R.id.bt_jia:
                copies++;
                copiesView.setText(copies + "");
                break;

            // 减少
            case R.id.bt_jian:
                if (copies <= 1) {
                    SystemUtils.showToast(this, "\u6253\u5370\u6700\u5c0f\u6570\u91cf\u4e3a1\u4efd");
                } else {
                    copies--;
                    copiesView.setText(copies + "");
                }
                break;

            // 选择打印机
            case R.id.re_choose_print:
                SystemUtils.openActivityForResult(this, ChooseDevicesActivity.class, 1, null);
                break;

            // 点击取消
            case R.id.ib_back:
                // Cancel just finishes; system back keeps the default behaviour since
                // onBackPressed is not overridden.
                finish();
                break;
        }
    }

    @Override
    public void onPrintStarted(int type) {
        SystemUtils.showToast(this, "\u8fdc\u7a0b\u56fe\u7247\u6253\u5370\u4efb\u52a1\u6dfb\u52a0\u6210\u529f");
        finish();
    }

 class PreviewPagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> paths;

        public PreviewPagerAdapter(Context context, List<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent; container.addView below attaches it.
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_imgpage, null);
            ImageView iv_img = itemView.findViewById(R.id.iv_img);
            TextView tv_name = itemView.findViewById(R.id.tv_name);
            ImageLoader.loadImageDefault(context, paths.get(position), iv_img);
            // Label uses position + 1, so the first page shows 1.
            tv_name.setText("\u7b2c" + (position + 1) + "\u9875");
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returns no state and restoreState ignores its input, so the adapter keeps nothing across
         * recreation.
         */
        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public float getPageWidth(int position) {
            // A single image fills the pager; with more, each page takes 0.6 of the width so the
            // next one shows at the edge.
            if (getCount() == 1) {
                return 1f;
            } else {
                return 0.6f;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

    }

}
