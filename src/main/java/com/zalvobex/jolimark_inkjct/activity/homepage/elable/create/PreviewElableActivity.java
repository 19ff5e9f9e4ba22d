/*
 * Previews a label before printing. The element list, label info, size and scale arrive in the
 * launching Intent, each pager page is rendered by LabelPresenter.drawBitmap, and the user picks a
 * printer, a copy count and a spacing before printing or saving. initData binds the views,
 * initView fills them from the Intent and requests the printer list, and server replies come back
 * through onLoadResult keyed by request id. Printer codes fill the ChoosePopup, a print reply
 * opens PrintResultActivity, and saving draws page 0 and passes the result to saveToMyLabels. When
 * any element has a positive serialize value, the pager becomes effectively endless so each page
 * index can be rendered separately.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.DrawInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.PrintResult;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoiceAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoosePopup;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.DrawInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;

import app.util.SystemUtils;

import java.util.List;

public class PreviewElableActivity extends PresenterActivity<LabelPresenter> implements LableListView {

    private TextView printerText;
    private TextView nameText;
    private TextView sizeText;
    private EditText copiesEdit;
    private EditText spaceEdit;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ViewPager viewPager;

    private ChoosePopup printerPopup;
    private LableInfo lableInfo;
    private List<ViewInfo> viewInfos;
    private int labelWidth;
    private int labelHeight;
    private float scale;
    /**
     * True when at least one element has serialize > 0. It controls both whether the right arrow
     * is visible and how many pages the pager has.
     */
    private boolean hasSerial = false;
    /**
     * Scratch value shared by the four stepper buttons in onClick.
     */
    int count;

    @Override
    public int getLayoutId() {
        return R.layout.activity_elable_preview;
    }

    @Override
    protected void initView() {
        // The popup starts with no items and is filled when the printer list reply arrives.
        // Picking an item copies it into printerText.
        printerPopup = new ChoosePopup(this, SystemUtils.dpToPx(this, 180.0F), new String[]{}, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                printerText.setText(printerPopup.getItem(position));
                printerPopup.dismiss();
            }
        });
        Intent intent = getIntent();
        // viewInfos and lableInfo are dereferenced below, so the launcher must supply both extras.
        // Width and height default to 0 and scale defaults to 1.
        viewInfos = intent.getParcelableArrayListExtra("e_data");
        lableInfo = intent.getParcelableExtra("e_lable");
        labelWidth = intent.getIntExtra("w", 0);
        labelHeight = intent.getIntExtra("h", 0);
        scale = intent.getFloatExtra("s", 1f);
        nameText.setText(lableInfo.getName());
        // Shown as width*height, so 60 and 40 give "60*40".
        sizeText.setText(lableInfo.getWidth() + "*" + lableInfo.getHeight());
        // Stops at the first serialized element, since one is enough to enable paging.
        for (ViewInfo viewInfo : viewInfos) {
            if (viewInfo.serialize > 0) {
                hasSerial = true;
                break;
            }
        }
        // The pager opens on page 0, so there is nothing to the left. The right arrow appears only
        // when paging is possible.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(hasSerial ? View.VISIBLE : View.GONE);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, viewInfos);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hides the left arrow again whenever the user returns to the first page.
                leftButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The reply arrives in onLoadResult with id 50.
        getPresenter().loadPrinters();
    }

    /**
     * The view fields are looked up here and used in initView, so this must run first.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        printerText = findViewById(R.id.tv_choose_printer);
        printerText.setOnClickListener(this);
        copiesEdit = findViewById(R.id.et_number);
        spaceEdit = findViewById(R.id.et_space);
        leftButton = findViewById(R.id.ib_left);
        rightButton = findViewById(R.id.ib_right);
        viewPager = findViewById(R.id.viewpager);
        nameText = findViewById(R.id.tv_name);
        sizeText = findViewById(R.id.tv_size);
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(this);
    }

    @Override
    public boolean onLoadResult(int id, String result, boolean isSuccess) {
        if (isSuccess) {
            // Each branch parses the reply body according to its id. For id 5, the presenter is
            // also flagged through setUpdated(1, true) before the toast.
            if (id == 5) {
                presenter.setUpdated(1, true);
                SystemUtils.showToast(this, "保存成功");
            } else if (id == 11) {
                PrintResult printResult = YMApp.gson.fromJson(result, PrintResult.class);
                Bundle extras = new Bundle();
                extras.putParcelable("e_data", printResult);
                SystemUtils.openActivity(this, PrintResultActivity.class, extras);
            } else if (id == 50) {
                List<HomePageInfo.PrinterInfo> infos = YMApp.gson.fromJson(result, new TypeToken<List<HomePageInfo.PrinterInfo>>() {
                }.getType());
                // An empty printer list leaves the popup and the chosen printer unchanged.
                // Otherwise the codes keep the server's order and the first one is preselected.
                if (!infos.isEmpty()) {
                    String[] items = new String[infos.size()];
                    for (int i = 0; i < infos.size(); i++) {
                        items[i] = infos.get(i).PrinterCode;
                    }
                    printerPopup.setItems(items);
                    printerText.setText(items[0]);
                }
            }
        } else if (id == 11) {
            // A failed reply for id 11 may still carry a PrintResult body. If it parses, the
            // result screen opens and true is returned; if parsing throws, false is returned.
            try {
                PrintResult printResult = YMApp.gson.fromJson(result, PrintResult.class);
                Bundle extras = new Bundle();
                extras.putParcelable("e_data", printResult);
                SystemUtils.openActivity(this, PrintResultActivity.class, extras);
                return true;
            } catch (Exception e) {
                return isSuccess;
            }
        }
        return isSuccess;
    }

    /**
     * A printer must be chosen and the parsed copy count must be at least 1; for example, "0"
     * shows a toast and stops. Spacing is passed on as parsed, without a check.
     */
    private void submitPrint() {
        String printer = printerText.getText().toString();
        if (TextUtils.isEmpty(printer)) {
            SystemUtils.showToast(this, "请选择打印机");
            return;
        }
        String number = copiesEdit.getText().toString();
        int copies = SystemUtils.parseIntSafe(number);
        if (copies <= 0) {
            SystemUtils.showToast(this, "打印数量错误");
            return;
        }
        String space = spaceEdit.getText().toString();
        getPresenter().printLabel(lableInfo.getId(), printer, copies, SystemUtils.parseIntSafe(space));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_printer:
                if (printerPopup.isShowing()) {
                    printerPopup.dismiss();
                } else {
                    printerPopup.showBelow(v);
                }
                break;
            case R.id.ib_left:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.ib_right:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.ib_n_jia:
                // The plus buttons add one to the parsed field. The minus buttons subtract one but
                // never go below 0, so "3" becomes 2 while "0" or "-4" becomes 0.
                count = SystemUtils.parseIntSafe(copiesEdit.getText().toString()) + 1;
                copiesEdit.setText(String.valueOf(count));
                break;
            case R.id.ib_n_jian:
                count = SystemUtils.parseIntSafe(copiesEdit.getText().toString());
                if (count <= 0) {
                    count = 0;
                } else {
                    --count;
                }
                copiesEdit.setText(String.valueOf(count));
                break;
            case R.id.ib_s_jia:
                count = SystemUtils.parseIntSafe(spaceEdit.getText().toString()) + 1;
                spaceEdit.setText(String.valueOf(count));
                break;
            case R.id.ib_s_jian:
                count = SystemUtils.parseIntSafe(spaceEdit.getText().toString());
                if (count <= 0) {
                    count = 0;
                } else {
                    --count;
                }
                spaceEdit.setText(String.valueOf(count));
                break;
            case R.id.bt_save:
                // Renders page index 0 and hands the resulting DrawInfo to saveToMyLabels for this
                // label's id.
                getPresenter().drawBitmap(this, labelWidth, labelHeight, lableInfo.getRadius(), scale, viewInfos, 0, 2, new DrawInfoCallback() {
                    @Override
                    public void onDrawInfo(DrawInfo drawInfo) {
                        getPresenter().saveToMyLabels(lableInfo.getId(), drawInfo);
                    }
                });
                break;
            case R.id.bt_print:
                submitPrint();
                break;
            default:
                super.onClick(v);
        }
    }

    class PreviewPagerAdapter extends PagerAdapter {

        private Context context;
        private List<ViewInfo> viewInfos;

        public PreviewPagerAdapter(Context context, List<ViewInfo> viewInfos) {
            this.context = context;
            this.viewInfos = viewInfos;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets serialized labels be paged through without a fixed end, and
            // each position is forwarded to drawBitmap as the page index. A label without serials
            // has a single page.
            return hasSerial ? Integer.MAX_VALUE : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with a null parent because the view is added to the container by hand
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_preview, null);
            final ImageView imageView = view.findViewById(R.id.iv_img);
            // The callback captures this page's ImageView and sets it to drawInfo.previewBitmap
            // rendered for this position.
            getPresenter().drawBitmap(context, labelWidth, labelHeight, lableInfo.getRadius(), scale, viewInfos, position, 0, new DrawInfoCallback() {
                @Override
                public void onDrawInfo(DrawInfo drawInfo) {
                    imageView.setImageBitmap(drawInfo.previewBitmap);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // isViewFromObject matches by identity, so removing the object removes that page's
            // view.
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
