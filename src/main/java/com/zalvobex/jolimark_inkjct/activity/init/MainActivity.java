/*
 * Hosts three pages in a ViewPager kept in step with a bottom RadioGroup, or, when FileImportModel
 * reports a first run, opens StartGuideActivity and finishes without building any of it. The
 * launching intent and every later one from onNewIntent go through the same two steps. A non-zero
 * TYPE extra brings the home page forward. VIEW, SEND or SEND_MULTIPLE content goes to a
 * FileImportPresenter, whose result opens the print screens. The files page is remembered when the
 * adapter creates it, so back can first leave its edit mode.
 */
package com.zalvobex.jolimark_inkjct.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.HomePageFragment;
import com.zalvobex.jolimark_inkjct.activity.file.MyFileFragment;
import com.zalvobex.jolimark_inkjct.activity.file.scan.MultiplePrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.DocumentPrintActivity;
import com.zalvobex.jolimark_inkjct.activity.init.guide.StartGuideActivity;
import com.zalvobex.jolimark_inkjct.activity.init.setup.FileImportModel;
import com.zalvobex.jolimark_inkjct.activity.init.setup.FileImportPresenter;
import com.zalvobex.jolimark_inkjct.activity.init.setup.ImportedFilesView;
import com.zalvobex.jolimark_inkjct.activity.my.MyCenterFragment;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.server.file.FTPService;

/**
 * The launcher: the home, files and me pages as tabs over a bottom tab bar. On the first run it
 * shows the start guide instead.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        ImportedFilesView {
    /**
     * Tab ids in page order: index i of this array is pager position i, and its length is the page
     * count.
     */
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
        // A limit of three, the page count, keeps every page alive once created, so switching tabs
        // never rebuilds a page or drops its state.
        viewPager.setOffscreenPageLimit(TABS.length);
        // With this behaviour the adapter calls setUserVisibleHint on its pages, which
        // BaseFragment turns into its visibility callbacks.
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
        // Runs after the pager exists, so a TYPE extra on the launching intent can select the home
        // page.
        readType(getIntent());
        // hosts: the phone's file server that the printer fetches print files from
        startService(new Intent(this, FTPService.class));
        importFiles(getIntent());
    }

    /**
     * Positions 0 and 1 give the home and files pages; 2, and any other position, falls to the Me
     * page.
     */
    private Fragment createPage(int position) {
        switch (position) {
            case 0:
                return new HomePageFragment();
            case 1:
                // Kept so onBackPressed can reach the files page; if the page is created again,
                // the new one replaces the reference.
                return filePage = new MyFileFragment();
            default:
                return new MyCenterFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readType(intent);
        importFiles(intent);
    }

    /** The print type a screen sent back with (1 local, 2 remote, 3 networked, 20 label login lost): show the home page. */
    private void readType(Intent intent) {
        int type = intent.getIntExtra(MyConstants.TYPE, 0);
        // Zero means the extra is absent; the null check skips the switch when the pager has not
        // been built.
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
            // The current-page check stops a loop: onPageSelected checks the tab, which calls back
            // here, but the pager is already on that page, so nothing moves again.
            if (TABS[i] == checkedId && viewPager.getCurrentItem() != i) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping lands here and checks the matching tab, e.g. position 2 checks rb_my.
        tabBar.check(TABS[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // print: files other apps open (VIEW) or share (SEND) with the app are copied into its folders
    private FileImportPresenter importPresenter;

    /**
     * Collects one uri for VIEW or SEND and the whole list for SEND_MULTIPLE; any other action, or
     * a missing uri, leaves the list empty and nothing is imported.
     */
    private void importFiles(Intent intent) {
        java.util.List<android.net.Uri> uris = new java.util.ArrayList<>();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            uris.add(intent.getData());
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((android.net.Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            uris.addAll(intent.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        if (uris.isEmpty()) {
            return;
        }
        // Made and attached once, then reused for imports that arrive through onNewIntent.
        if (importPresenter == null) {
            importPresenter = new FileImportPresenter(this);
            importPresenter.attachView(this);
        }
        importPresenter.importFiles(this, uris);
    }

    @Override
    public void onFilesImported(java.util.List<String> paths) {
        app.util.SystemUtils.showToast(this, paths.isEmpty() ? "文件导入失败" : "已导入" + paths.size() + "个文件");
        // the copies sit in the print folders: several pictures go to the multi-picture print, each other file to the print screen
        if (paths.size() > 1 && app.util.FileUtils.isImagePath(paths.get(0))) {
            startActivity(new Intent(this, MultiplePrintActivity.class).putStringArrayListExtra("data", new java.util.ArrayList<>(paths)));
            return;
        }
        // After a failed import the list is empty, so nothing opens after the failure toast.
        for (String path : paths) {
            startActivity(new Intent(this, DocumentPrintActivity.class).setData(android.net.Uri.fromFile(new java.io.File(path))));
        }
    }

    /**
     * The import shows no loading or connection UI on this screen, so these view callbacks do
     * nothing.
     */
    @Override public void showLoading() { }
    @Override public void showLoading(String message) { }
    @Override public void setLoadingCancelable(boolean flag) { }
    @Override public void dismissLoading() { }
    @Override public void showDisconnectTip(boolean isBlue) { }
    @Override public void goMainForRemote() { }
    @Override public void goMainForLocal() { }
    // end print

    // files: the files tab; back first leaves its edit mode
    private MyFileFragment filePage;

    @Override
    public void onBackPressed() {
        // isAdded skips a files page that is not attached; when exitEditMode returns true, the
        // press is spent leaving edit mode and the activity stays.
        if (filePage != null && filePage.isAdded() && filePage.exitEditMode()) {
            return;
        }
        super.onBackPressed();
    }
}
