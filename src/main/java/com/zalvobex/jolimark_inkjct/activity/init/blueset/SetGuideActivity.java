/*
 * Hosts the guide pages as fragments in R.id.content and holds one TimerPresenter for cancelling
 * pending printer commands. The "type" extra picks the first page (ink charge for 1,
 * GuideOneFragment otherwise) and decides whether leaving cancels. Later pages are pushed with
 * navigateTo, which records each step on the back stack, so handleBack walks back one page at a
 * time before finishing.
 */
package com.zalvobex.jolimark_inkjct.activity.init.blueset;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

public class SetGuideActivity extends PresenterActivity<TimerPresenter> implements TimerView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Skipped on recreation, when the fragment manager restores the shown page itself, so the
        // page is not added twice.
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra("type", 0);
            Fragment fragment;
            if (type == 1) {
                fragment = new InkChargeFragment();
            } else {
                fragment = new GuideOneFragment();
            }
            showFragment(fragment);
        }
    }

    /**
     * Adds the page without the back stack, so the first page is the root from which handleBack
     * finishes.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, fragment);
        ft.commit();
    }

    /**
     * Called by the pages' back buttons. With no earlier page left the activity closes,
     * cancelling the printer's pending commands unless type is 1.
     */
    protected void handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (getIntent().getIntExtra("type", 0) != 1) {
                getPresenter().cancelPending();
            }
            finish();
        }
    }

    /**
     * 显示指定的fragment，换一个带动画的显示方式
     *
     * @param fragment fragment
     */
    protected void showFragmentWithAnim(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Sets the enter and exit animations, then the reverse pair used when the back stack is
        // popped.
        ft.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out, R.anim.activity_left_in, R.anim.activity_right_out);
        ft.replace(R.id.content, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The system back key is ignored; pages leave only through their own buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected TimerPresenter createPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public void showTime(int year, int month, int day) {

    }

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onClick(View v) {
        // ib_back here calls onBackPressed, which does nothing.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 跳过指导
     */
    protected void skipGuide() {
        // Skipping always cancels, whatever the type.
        getPresenter().cancelPending();
        finish();
    }

    /**
     * 切换到下一界面
     */
    public void navigateTo(Fragment fragment) {
        showFragmentWithAnim(fragment);
    }

    /**
     * 完成指导
     */
    public void finishGuide() {
        // Only type 0 cancels here, while handleBack cancels for every type except 1.
        if (getIntent().getIntExtra("type", 0) == 0) {
            // For example, type 2 cancels when backing out of the root page but not when the guide
            // finishes here.
            getPresenter().cancelPending();
        }
        finish();
    }
}
