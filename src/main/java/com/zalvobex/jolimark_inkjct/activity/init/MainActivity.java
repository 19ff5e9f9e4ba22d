package com.zalvobex.jolimark_inkjct.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.guide.StartGuideActivity;
import com.zalvobex.jolimark_inkjct.activity.init.setup.FileImportModel;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;

/**
 * The launcher: the home, files and me pages as tabs over a bottom tab bar. On the first run it
 * shows the start guide instead.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private static final int[] TABS = {R.id.rb_home, R.id.rb_file, R.id.rb_my};
    private ViewPager viewPager;
    private RadioGroup tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new FileImportModel().isFirstRun()) {
            startActivity(new Intent(this, StartGuideActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.rg_tab);
        viewPager.setOffscreenPageLimit(TABS.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return createPage(position);
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        viewPager.addOnPageChangeListener(this);
        tabBar.setOnCheckedChangeListener(this);
        readType(getIntent());
        // hosts: the phone's file server that the printer fetches print files from
        startService(new Intent(this, FTPService.class));
    }

    private Fragment createPage(int position) {
        switch (position) {
            case 0:
                return new Fragment();
            case 1:
                return new Fragment();
            default:
                return new Fragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readType(intent);
    }

    /** The print type a screen sent back with (1 local, 2 remote, 3 networked, 20 label login lost): show the home page. */
    private void readType(Intent intent) {
        int type = intent.getIntExtra(MyConstants.TYPE, 0);
        if (type != 0 && viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /** Shows the tab bar again (true) or hides it while the files page edits (false). */
    public void switchEditMode(boolean show) {
        tabBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == checkedId && viewPager.getCurrentItem() != i) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabBar.check(TABS[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
