/*
 * Runs the main screen: a non-swipeable pager with the label home page (ELableFragment) at
 * position 0 and the profile page (MyFragment) at position 1, switched by a bottom radio group.
 * The toolbar buttons reach page 0 through the adapter's page list. Edit hides the bottom bar and
 * the search and edit buttons, then puts ELableFragment into edit mode. Cancel reverses this and
 * asks the fragment whether search and edit should show again, and search opens the current tab's
 * search bar. ELableFragment also calls setSearchEditVisible itself when it becomes visible.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.CreateLableActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElablePresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp.ElableView;
import com.zalvobex.jolimark_inkjct.base.BaseFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.NoScrollViewPager;

import app.util.SystemUtils;

import java.util.ArrayList;

public class ELableMainActivity extends PresenterActivity<ElablePresenter>
        implements ElableView, RadioGroup.OnCheckedChangeListener {

    /**
     * Its page list is kept in step with the attached fragments by instantiateItem, which is what
     * lets the casts in onClick reach the live ELableFragment.
     */
    private ELableMainActivity.MainPagerAdapter pagerAdapter;
    private  NoScrollViewPager viewPager;
    private RelativeLayout bottomLayout;
    private Button cancelButton;
    private ImageButton editButton, searchButton;
    private RadioGroup radioGroup;


    @Override
    public int getLayoutId() {
        return R.layout.activity_elable_main;
    }

    @Override
    protected void initView() {
        // viewPager is only assigned in initData, so this needs initData to have run first.
        ArrayList<BaseFragment> pages = new ArrayList<>(2);
        pages.add(new ELableFragment());
        pages.add(new MyFragment());
        pagerAdapter = new ELableMainActivity.MainPagerAdapter(getSupportFragmentManager(), pages);
        // A limit of 2 keeps both pages alive, so switching tabs does not destroy ELableFragment
        // or its edit state.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bottomLayout = findViewById(R.id.re_bottom);
        viewPager = ( NoScrollViewPager) findViewById( R.id.viewpager);
        // Swiping stays off; pages change only through the radio group.
        viewPager.setNoScroll(true);
        editButton = findViewById(R.id.ib_edit);
        searchButton = findViewById(R.id.ib_search);
        cancelButton = findViewById(R.id.bt_cancel);}

    @Override
    protected ElablePresenter createPresenter() {
        return new ElablePresenter(this);
    }

    /**
     * The bottom bar and the cancel button are shown one at a time: edit mode hides the bar and
     * shows cancel, and leaving edit mode does the reverse.
     */
    public void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setSearchEditVisible(boolean visible) {
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onResult(int requestCode, String msg, boolean result) { return false; }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Selecting page 0 leaves the buttons alone; ELableFragment's setUserVisibleHint sets them
        // when that page becomes visible, while the profile page shows neither search nor edit.
        switch (checkedId) {
            case R.id.rb_e_lable:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_e_my:
                viewPager.setCurrentItem(1);
                setSearchEditVisible(false);
                break;
        }
    }


    @Override
    public void goMainForLocal() {
        SystemUtils.showToast(this, "登录异常,请重新启动应用");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_edit:
                setBottomVisible(false);
                setSearchEditVisible(false);
                // Edit and search act only on page 0; on page 1 those buttons were already hidden
                // by onCheckedChanged.
                if (viewPager.getCurrentItem() == 0) {
                    ELableFragment page0 = (ELableFragment) pagerAdapter.getPages().get(0);
                    page0.setEditMode(true);
                }
                break;
            case R.id.ib_search:
                if (viewPager.getCurrentItem() == 0) {
                    ELableFragment page0 = (ELableFragment) pagerAdapter.getPages().get(0);
                    page0.searchCurrentPage();
                }
                break;
            case R.id.bt_cancel:
                if (viewPager.getCurrentItem() == 0) {
                    //首页时，有标签的情况下显示搜索按钮，无标签时不显示
                    ELableFragment page0 = (ELableFragment) pagerAdapter.getPages().get(0);
                    page0.setEditMode(false);
                    setSearchEditVisible(page0.isCurrentPageChecked());
                }
                // The bottom bar comes back on either page, whether or not page 0's edit mode was
                // touched.
                setBottomVisible(true);
                break;
            case R.id.ib_create:
                SystemUtils.openActivity(this, CreateLableActivity.class, null);
                break;
            default:
                super.onClick(v);
                break;
        }
    }






    public static class MainPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<BaseFragment> pages;

        public MainPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment FragmentManager already holds for this
            // position, which after a state restore is not the one built in initView. Writing it
            // back into pages keeps getPages pointing at the fragments on screen.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            pages.set(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            return pages.get(position);
        }

        public ArrayList<BaseFragment> getPages() {
            return pages;
        }
    }
}
