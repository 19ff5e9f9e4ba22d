/*
 * Runs the first-launch guide: three GuideFragment pages in a ViewPager, with a GuideView
 * indicator below them. initData finds the views and initView builds the adapter on them, so
 * initData must run first. Both the activity and the GuideView listen to page changes, and the
 * activity uses onPageSelected to show the start button only on the last page. The start and skip
 * buttons both end the guide through goToMainActivity, and the back key is ignored.
 */
package com.zalvobex.jolimark_inkjct.activity.init.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.BaseFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends PresenterActivity<BasePresenter2> implements BaseView, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Button startButton;
    private GuideView guideView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide_start;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewPager);
        startButton = findViewById(R.id.bt_immediately);
        guideView = findViewById(R.id.guideView);
    }

    @Override
    protected void initView() {
        // There are three pages. GuideView's default pageCount of 3 and the index check in onPageSelected both
        // depend on this count.
        List<BaseFragment>  list=new ArrayList<>();
        list.add(GuideFragment.newInstance(0));
        list.add(GuideFragment.newInstance(1));
        list.add(GuideFragment.newInstance(2));
        GuidePagerAdapter   adapter =new GuidePagerAdapter(StartGuideActivity.this,list);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // guideView gets no setPageCount call and relies on its default count of 3.
        viewPager.addOnPageChangeListener(guideView);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Index 2 is the last of the three pages. On pages 0 and 1 the button is GONE, so it takes
        // no layout space.
        if (2 == i){
            startButton.setVisibility(View.VISIBLE);
        }else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        // bt_immediately and bt_skip share one path; any other id goes to the base class handler.
        switch (v.getId()) {
            case R.id.bt_immediately:
            case R.id.bt_skip:
                goToMainActivity();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void goToMainActivity() {
        // The presenter is notified before MainActivity opens. finish() then removes the guide
        // from the back stack, so pressing back in MainActivity does not return here.
        getPresenter().onGuideFinished();
        SystemUtils.openActivity(this, MainActivity.class, null);
        finish();
    }

    /**
     * Returns the prebuilt fragment instances in list order, and getCount follows the list size.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;


        public GuidePagerAdapter(FragmentActivity fa, List<BaseFragment> fragments) {
            super(fa.getSupportFragmentManager());
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    @Override
    public void onBackPressed() {
        //禁止返回键
    }
}
