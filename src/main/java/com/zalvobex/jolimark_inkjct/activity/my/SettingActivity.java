/*
 * Settings screen that links to the about page, the help web page, update checking and feedback.
 * An update check goes to the presenter, which answers through onVersionCheck. A returned URL
 * opens a confirm dialog, and confirming starts the download, whose progress arrives through
 * onDownloadProgress. The confirm dialog is shared between the update prompt and the login prompt,
 * and the action field tells bt_confirm which one is showing. Feedback needs a login: a logged-out
 * user is sent to LoginActivity with request code 1, and a successful result opens
 * FeedBackActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.my;

import app.net.Hosts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.WebActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.ELableFragmentPresenter;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.MyView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.popup.DownloadDialog;
import app.popup.HintDialog;
import app.util.SystemUtils;

/**
 * 设置界面
 */
public class SettingActivity extends PresenterActivity<ELableFragmentPresenter> implements MyView{

    private TextView versionTV;
    private HintDialog confirmDialog;
    /**
     * 0 means confirm starts the download, 1 means confirm opens login. It is set every time the
     * shared confirm dialog is shown.
     */
    private int action = 0;
    private DownloadDialog downloadDialog;
    /**
     * Starts true, so the first tap on update check asks the presenter. Once a check returns no
     * URL it becomes false, and later taps only show the "latest version" toast.
     */
    private boolean noUpdate = true;

    @Override
    public void onDownloadProgress(int what, long progress, long max) {
        // -1 marks a failed download: the toast is shown and the dialog is closed. Otherwise the
        // dialog stays open while progress is below max. For example, progress 400 of 1000 returns
        // early, and 1000 of 1000 dismisses the dialog. downloadDialog must already exist, because
        // showDownloadDialog runs before any progress arrives.
        if (progress == -1L){
            SystemUtils.showToast(this,"下载失败");
        }else {
            downloadDialog.updateProgress((int) max, (int) progress);
            if (progress < max) {
                return;
            }
        }
        downloadDialog.dismiss();
    }

    @Override
    public void onActionResult(int action) {

    }

    @Override
    public void onVersionCheck(String url) {
        if (TextUtils.isEmpty(url)){
            versionTV.setText("当前已经是最新版本");
            noUpdate = false;
        }else {
            action = 0;
            if (confirmDialog == null) {
                confirmDialog = new HintDialog(this);
            }
            // The listener is set on every show, so the shared dialog's confirm button always
            // routes back to this onClick.
            confirmDialog.setOnConfirmClickListener(this);
            confirmDialog.setTitleText("检测到新版本，是否升级?");
            confirmDialog.show();
        }
    }

    private void showDownloadDialog(){
        if (downloadDialog == null){
            downloadDialog = new DownloadDialog(this);
        }
        downloadDialog.setOnButtonClickListener(this);
        downloadDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_center_set;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        versionTV = findViewById(R.id.tv_ver);
        versionTV.setText("当前版本: " + SystemUtils.getVersionName(this));
    }

    @Override
    protected ELableFragmentPresenter createPresenter() {
        return new ELableFragmentPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login started from the feedback prompt leads straight to the feedback
        // screen.
        if (resultCode == RESULT_OK && requestCode == 1){
            SystemUtils.openActivity(this, FeedBackActivity.class, null);
        }
    }

    @Override
    public void onClick(View v) {
        Class target = null;
        switch (v.getId()){
            case R.id.re_about:
                target = SettingAboutActivity.class;
                SystemUtils.openActivity(this, target, null);
                break;
            case R.id.re_check_update:
                if (noUpdate){

                    getPresenter().checkUpdate();
                }else {
                    SystemUtils.showToast(this,"当前已经是最新版本");
                }
                break;
            case R.id.re_feedback:
                String tel = getPresenter().getUserPhone();
                // An empty stored phone number is treated as logged out.
                if (TextUtils.isEmpty(tel)){
                    action = 1;
                    if (confirmDialog == null) {
                        confirmDialog = new HintDialog(this);
                    }
                    confirmDialog.setOnConfirmClickListener(this);
                    confirmDialog.setTitleText("请先登录");
                    confirmDialog.show();
                }else {
                    target = FeedBackActivity.class;
                    SystemUtils.openActivity(this, target, null);
                }
                break;
            case R.id.re_help:
                target = WebActivity.class;
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type",3);
                bundle2.putString("weburl",Hosts.page("http://help.vendor.example/apphelp/app-help.html"));
                SystemUtils.openActivity(this,target,bundle2);
                break;
            // These two buttons belong to the download dialog, which gets this activity as its
            // button listener in showDownloadDialog.
            case R.id.bt_down_confirm:
                getPresenter().confirmDownload();
                downloadDialog.dismiss();
                break;
            case R.id.bt_down_cancel:
                getPresenter().cancelDownload();
                downloadDialog.dismiss();
                break;
            case R.id.bt_confirm:
                confirmDialog.dismiss();
                // action decides what the shared dialog meant: 0 for the update prompt, anything
                // else for the login prompt.
                if (action == 0) {

                    getPresenter().startDownload();
                    showDownloadDialog();
                }else {
                    target = LoginActivity.class;
                    SystemUtils.openActivityForResult(this, target, 1, null);
                }
                break;
                default:
                    super.onClick(v);
        }
    }

}
