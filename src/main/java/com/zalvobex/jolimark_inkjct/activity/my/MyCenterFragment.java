/*
 * Shows the "my" tab: login state, avatar, links to the service and help web pages, settings, and
 * logout. Every LoginActivity launch uses request code 1, so a successful login comes back through
 * onActivityResult and refreshes the user info. The user info is also refreshed on resume, when
 * the tab becomes visible, and when the presenter reports action 1. Refreshes on resume and
 * visibility only run once isViewCreated and isVisibleToUser are both true. Logout goes through a
 * confirm dialog whose confirm button is routed back to this fragment's onClick.
 */
package com.zalvobex.jolimark_inkjct.activity.my;

import app.net.Hosts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.WebActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.ELableFragmentPresenter;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.MyView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.popup.HintDialog;
import app.util.ImageLoader;
import app.util.SystemUtils;

/**
 * 我的界面
 */
public class MyCenterFragment extends PresenterFragment<ELableFragmentPresenter> implements MyView {

    /**
     * Created on the first logout tap and reused afterwards, so it stays null until re_exit has
     * been clicked once.
     */
    private HintDialog logoutDialog;

    private ImageView ivHead;
    private Button btName;
    private RelativeLayout reExit;

    @Override
    public void onDownloadProgress(int what, long progress, long max) {

    }

    @Override
    public void onVersionCheck(String url) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_center;
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.re_ap).setOnClickListener(this);
        view.findViewById(R.id.re_service).setOnClickListener(this);
        view.findViewById(R.id.re_set).setOnClickListener(this);
        // re_exit and iv_head get this fragment as their click listener here and are then looked
        // up again below to keep the references.
        view.findViewById(R.id.re_exit).setOnClickListener(this);
        view.findViewById(R.id.iv_head).setOnClickListener(this);
        reExit = view.findViewById(R.id.re_exit);
        ivHead = view.findViewById(R.id.iv_head);
        btName = view.findViewById(R.id.bt_name);
        btName.setOnClickListener(this);
    }

    @Override
    protected ELableFragmentPresenter createPresenter() {
        return new ELableFragmentPresenter(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers every login launch in this fragment, whether from the name button,
        // the avatar or goMainForLocal.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            refreshUserInfo();
        }
    }

    /**
     * An empty phone number means logged out: the name button shows the login prompt and the
     * logout row is hidden. This uses btName, reExit and ivHead, which are only set in initView.
     */
    private void refreshUserInfo() {
        String phone = getPresenter().getUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            btName.setText(getPresenter().getUserName());
            reExit.setVisibility(View.VISIBLE);
        } else {
            btName.setText("立即登录");
            reExit.setVisibility(View.GONE);
        }
        String url = getPresenter().getHeadUrl();
        ImageLoader.loadImageWithPlaceholder(getContext(), url, ivHead, R.drawable.icon_my_head);
    }

    @Override
    public void onClick(View v) {
        // bt_confirm only arrives from the logout dialog, which has this fragment as its confirm
        // listener, so logoutDialog is already built here. The dialog closes before the logout
        // request starts.
        if (v.getId() == R.id.bt_confirm) {
            logoutDialog.dismiss();
            getPresenter().logout();
        } else {
            Bundle bundle;
            Class target = null;
            switch (v.getId()) {
                case R.id.re_service:
                    bundle = new Bundle();
                    // WebActivity receives a numeric "type" (4 here, 2 for the print help) and a
                    // page URL passed through Hosts.page.
                    bundle.putInt("type", 4);
                    bundle.putString("weburl", Hosts.page("https://service.vendor.example/apphelp/app-serviceMap.html"));
                    SystemUtils.openActivity(getActivity(), WebActivity.class, bundle);
                    break;
                case R.id.re_ap:
                    bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("weburl", Hosts.page("http://help.vendor.example/apphelp/android-print.html"));
                    SystemUtils.openActivity(getActivity(), WebActivity.class, bundle);
                    break;
                case R.id.re_set:
                    target = SettingActivity.class;
                    SystemUtils.openActivity(getActivity(), target, null);
                    break;
                // The name button and the avatar only act when the user is logged out; while
                // logged in, tapping them does nothing.
                case R.id.bt_name:
                    String phone = getPresenter().getUserPhone();
                    if (TextUtils.isEmpty(phone)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                    }
                    break;
                case R.id.iv_head:
                    phone = getPresenter().getUserPhone();
                    if (TextUtils.isEmpty(phone)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                    }
                    break;
                case R.id.re_exit:
                    if (logoutDialog == null) {
                        logoutDialog = new HintDialog(getContext());
                        logoutDialog.setTitleText("确定要退出登录吗？");
                        logoutDialog.setOnConfirmClickListener(this);
                    }
                    logoutDialog.show();
                    break;
                default:
                    super.onClick(v);
            }
        }
    }

    @Override
    public void goMainForLocal() {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the view exists and the fragment is shown, because before initView
        // the views are null.
        if (isViewCreated && isVisibleToUser) {
            refreshUserInfo();
        }
    }

    @Override
    public void onActionResult(int action) {
        // Only action 1 triggers a refresh; other action codes are ignored here.
        if (action == 1) {
            refreshUserInfo();
        }
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Uses the same guard as onResume, so a tab that becomes visible after its view exists
        // refreshes without waiting for a resume.
        if (isViewCreated && isVisibleToUser) {
            refreshUserInfo();

        }
    }
}
