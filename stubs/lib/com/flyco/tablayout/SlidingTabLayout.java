/*
 * Builds one equal-width TextView per title and marks the one at the pager's current page as
 * selected, both when the pager is set and on each page change.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Stands in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout:FlycoTabLayout_Lib, not served):
 * a row of title tabs joined to a ViewPager. setViewPager(vp, titles, activity, fragments) puts the
 * fragments in the pager (a FragmentPagerAdapter on the activity's FragmentManager, as the library
 * does), a tap on a tab shows its page, and the selected tab follows the pager. While disabled
 * (setEnabled(false)) taps on the tabs do nothing.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final ArrayList<TextView> tabs = new ArrayList<>();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        viewPager = vp;
        vp.setAdapter(new InnerPagerAdapter(fa.getSupportFragmentManager(), fragments, titles));
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        updateTabs(vp.getCurrentItem());
    }

    public int getTabCount() {
        return tabs.size();
    }

    public TextView getTitleView(int tab) {
        return tabs.get(tab);
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == selected);
            // The colours are fixed here, while the library reads them from its tl_textSelectColor
            // and tl_textUnselectColor attributes.
            tabs.get(i).setTextColor(i == selected ? Color.parseColor("#1E88E5") : Color.GRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class InnerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final String[] titles;

        InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
