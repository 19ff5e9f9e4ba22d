/*
 * Hosts the app-binding flow for one printer in a single content container, reading its inputs
 * from the intent extras "print_type", "sn", "ui_type" and "data". On first creation it shows
 * either an error page or the app grid. The hosted fragments then call back into this activity to
 * push result pages, close it, or jump to Wi‑Fi setup. Pushed pages are animated and go on the
 * back stack, so Back returns to the page beneath.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.config.ConfigWifiActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

public class RelationAppActivity extends PresenterActivity<BasePresenter2> implements BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedState) {
        // This runs only on first creation because after recreation the fragment manager restores
        // the existing fragment, and adding another would put a second copy in the container.
        if(savedState==null){
            Fragment fragment;
            // A print_type of -1 means the caller already has an error message in "data". A
            // missing extra defaults to 0 here and opens the grid.
            if(getIntent().getIntExtra("print_type",0)==-1){
                fragment = ScanErrorFragment.newInstance(getIntent().getStringExtra("data"));
            } else {
                fragment = ScanAppGridFragment.newInstance(getIntent().getIntExtra("ui_type",0));
            }
            replaceFragment(fragment);
        }
    }

    /**
     * Adds without back stack or animation, so this first page sits at the bottom and Back from it
     * leaves the activity.
     */
    protected void replaceFragment(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, fragment);
        ft.commit();
    }

    protected void closePage() {
        finish();
    }

    /**
     * Defaults to 1 when absent, unlike the 0 default used in initData.
     */
    protected int getPrintType(){
        return getIntent().getIntExtra("print_type",1);
    }

    protected String getSn(){
        return getIntent().getStringExtra("sn");
    }

    protected int getUiType(){
        return getIntent().getIntExtra("ui_type",0);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    protected void addFragment(Fragment fragment){
        addFragmentWithTag(fragment, null);
    }

    protected void addFragmentWithTag(Fragment fragment, String tag){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_right_in,R.anim.activity_left_out,
                R.anim.activity_left_in,R.anim.activity_right_out);
        // A null or empty tag adds the fragment untagged.
        if(TextUtils.isEmpty(tag)){
            ft.replace(R.id.content, fragment);
        } else {
            ft.replace(R.id.content, fragment, tag);
        }

        ft.addToBackStack(null);
        ft.commit();
    }

    protected void showErrorFragment(String message) {
        addFragment(ScanErrorFragment.newInstance(message));
    }
    protected void showSuccessFragment(){
        addFragment(ScanOkFragment.newInstance());
    }

    protected void openConfigWifi() {
        Bundle bundle = new Bundle();
        // Print type 3 maps to type 0; anything else, including the default 1, maps to type 1.
        bundle.putInt("type", getPrintType() == 3 ? 0 : 1);
        bundle.putString("sn", getSn());
        SystemUtils.openActivity(this, ConfigWifiActivity.class, bundle);
        // Finishes so that Back from Wi‑Fi setup does not come back into this flow.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
