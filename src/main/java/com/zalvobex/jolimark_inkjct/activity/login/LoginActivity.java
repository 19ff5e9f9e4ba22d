/*
 * Hosts the login screens as fragments in one container. The first fragment is added at launch,
 * later ones replace it with slide animations and go on the back stack, and back presses pop that
 * stack before closing the activity. Fragments call finishWithLoginResult to close with RESULT_OK,
 * and the pwdLogin flag survives recreation through the saved state bundle.
 */
package com.zalvobex.jolimark_inkjct.activity.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.HomePageCache;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

/**
 * The type Login activity.
 */
public class LoginActivity extends PresenterActivity<BasePresenter2> implements BaseView, FragmentManager.OnBackStackChangedListener {


    /**
     * The Pwd login.
     */
    protected boolean pwdLogin = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Only on first creation; after a recreation the FragmentManager restores its fragments
        // itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(new LoginFragment2());
        }
    }

    /**
     * Show fragment.
     *
     * @param fragment the fragment
     */
    protected void showFragment(Fragment fragment) {
        // Added without a back stack entry, so this fragment is the root that popOrFinish closes
        // the activity from.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, fragment);
        ft.commit();
    }

    /**
     * Pop or finish.
     */
    protected void popOrFinish() {
        // Example: after one replaceWithAnimation the count is 1 and back returns to the root; at
        // the root the count is 0 and the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Finish with login result.
     */
    protected void finishWithLoginResult() {
        HomePageCache homePageCache = new HomePageCache();
        homePageCache.setNeedRefresh(true);
        // RESULT_OK tells the caller that login succeeded. The refresh flag is set on the cache
        // before the activity closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    /**
     * Replace with animation.
     *
     * @param fragment the fragment
     */
    protected void replaceWithAnimation(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations play on the forward replace, and the last two play when the
        // entry is popped.
        ft.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out,
                R.anim.activity_left_in, R.anim.activity_right_out);
        ft.replace(R.id.content, fragment);
        // Recording the replace lets popOrFinish reverse it.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Clear back stack.
     */
    protected void clearBackStack() {
        // A null name with the inclusive flag pops every entry, leaving only the root fragment.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the in-screen back buttons.
        popOrFinish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read back under the same key that onSaveInstanceState writes; defaults to false.
        pwdLogin = savedInstanceState.getBoolean("isPwdLogin", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isPwdLogin", pwdLogin);
        super.onSaveInstanceState(outState);
    }
}
