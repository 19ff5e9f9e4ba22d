/*
 * Hosts the label home screen as three tabs (my labels, drafts and platform templates) on a
 * swipe-lockable pager driven by a sliding tab strip. The host ELableMainActivity drives it:
 * setEditMode, searchCurrentPage and isCurrentPageChecked each look up the live fragment of the
 * current tab and forward the call to it. Only tabs 0 and 1 take part, so the template tab is
 * passed over. When this page becomes visible, updateActivityButtons tells the activity whether
 * the current tab has labels, which decides whether its search and edit buttons show.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.LableListFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.ModelLableFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.list.MyLableFragment;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.ELableFragmentPresenter;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 首页标签页
 */
public class ELableFragment extends PresenterFragment<ELableFragmentPresenter> {

    /**
     * Assigned in initView; every public method below dereferences them, so none of those methods
     * may be called before the view exists.
     */
    NoScrollViewPager viewPager;
    SlidingTabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elable;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        // Order matters: positions 0, 1 and 2 must match the three titles and the index checks
        // below, which cast position 0 to LableListFragment and position 1 to MyLableFragment.
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new LableListFragment());
        pages.add(new MyLableFragment());
        pages.add(new ModelLableFragment());
        tabLayout.setViewPager(viewPager, new String[]{"我的标签", "我的草稿", "平台模板"}, getActivity(), pages);
    }

    public boolean isCurrentPageChecked() {
        int currentItem = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        // instantiateItem hands back the fragment already attached for this position instead of
        // building a new one, so the answer reflects the page on screen.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentItem);
        if (currentItem == 0) {
            LableListFragment fragment0 = (LableListFragment) fragment;
            return fragment0.hasLables();
        } else if (currentItem == 1) {
            MyLableFragment fragment1 = (MyLableFragment) fragment;
            return fragment1.hasLables();
        }
        // Tab 2, the template tab, has no label check and reports false, so the host hides search
        // and edit after leaving edit mode there.
        return false;
    }

    @Override
    protected ELableFragmentPresenter createPresenter() {
        return new ELableFragmentPresenter(getContext());
    }

    public void setEditMode(boolean mode) {
        // Disabling both the strip and each tab's parent view stops tab taps, and setNoScroll
        // stops swipes, so the user stays on the edited tab until edit mode is switched off.
        tabLayout.setEnabled(!mode);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            ((View) tabLayout.getTitleView(i).getParent()).setEnabled(!mode);
        }
        viewPager.setNoScroll(mode);
        int currentItem = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentItem);
        if (currentItem == 0) {
            LableListFragment fragment0 = (LableListFragment) fragment;
            fragment0.setEditMode(mode);
        } else if (currentItem == 1) {
            MyLableFragment fragment1 = (MyLableFragment) fragment;
            fragment1.setEditMode(mode);
        }
    }

    /**
     * Opens the search bar of the current tab; on tab 2 nothing happens.
     */
    public void searchCurrentPage() {
        int currentItem = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentItem);
        if (currentItem == 0) {
            LableListFragment fragment0 = (LableListFragment) fragment;
            fragment0.showSearchBar();
        } else if (currentItem == 1) {
            MyLableFragment fragment1 = (MyLableFragment) fragment;
            fragment1.showSearchBar();
        }
    }

    /**
     * Shows search and edit in the host activity only when the current tab has labels. The cast
     * requires getActivity() to be an ELableMainActivity.
     */
    private void updateActivityButtons() {
        // Stays false for tab 2, so the template tab hides search and edit in the activity.
        boolean searchVisible = false;
        int currentItem = viewPager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        Fragment fragment = pagerAdapter.getItem(currentItem);
        ELableMainActivity activity = (ELableMainActivity) getActivity();
        if (currentItem == 0) {
            LableListFragment fragment0 = (LableListFragment) fragment;
            searchVisible = fragment0.hasLables();
        } else if (currentItem == 1) {
            MyLableFragment fragment1 = (MyLableFragment) fragment;
            searchVisible = fragment1.hasLables();
        }
        activity.setSearchEditVisible(searchVisible);
    }

    /**
     * Both hooks are needed: onResume covers coming back from another activity while this page
     * shows, and setUserVisibleHint covers switching to it in the host pager, where no onResume
     * occurs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isViewCreated && isVisibleToUser) {
            updateActivityButtons();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isViewCreated && isVisibleToUser) {
            updateActivityButtons();
        }
    }

}
