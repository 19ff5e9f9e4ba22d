/*
 * Sets a four-digit safety code on a printer. initView starts a device search with the "sn" extra,
 * and the presenter reports back through onSearchFinished, onAuthRequired and onProgress.
 * onAuthRequired opens CodeActivity for request 1 with the found device info. The screen closes on
 * a failed search, on progress 0 or 100, when that authorisation is cancelled, and on any key from
 * a dialog. onDestroy stops the search.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.SbSearchPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.SbSearchView;
import com.zalvobex.jolimark_inkjct.activity.init.CodeActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.view.PayPwdEditText;

import app.util.SystemUtils;

///设置安全口令
public class SettingPrintPwdActivity extends PresenterActivity<SbSearchPresenter> implements SbSearchView {
    private PayPwdEditText pwdEdit;

    @Override
    public void onAuthRequired(SBInfo sbInfo) {
        Intent intent = new Intent(this, CodeActivity.class);
        intent.putExtra("data", sbInfo);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onSearchFinished(int result) {
        // Only -1 closes the screen; other search results leave it open for entering the code.
        if (result == -1) {
            SystemUtils.showToast(this, "无法扫描到该设备,请检查是否在同一网络");
            finish();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Only 0 (local connection failed) and 100 (code set) end the screen; other values are
        // intermediate and return early.
        if (progress == 0) {
            SystemUtils.showToast(this, "本地连接失败，请检查手机与设备是否在同一网络");
        } else if (progress == 100) {
            SystemUtils.showToast(this, "安全口令设置成功");
        } else {
            return;
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_pwd;
    }

    @Override
    protected void initView() {
        getPresenter().searchDevice(getIntent().getStringExtra("sn"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pwdEdit = findViewById(R.id.payPwdEditText);
        // The 4 passed here matches the length check in onClick.
        pwdEdit.configure(R.drawable.edit_num_bg_red, 4, 0.33f, R.color.sys_hint, R.color.sys_black, 20);
        pwdEdit.setShowPwd(false);
        pwdEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
            }
        });
    }

    @Override
    protected SbSearchPresenter createPresenter() {
        return new SbSearchPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // On success the screen stays open so the user can enter the code.
            if (resultCode == RESULT_OK) {//成功
            } else if (resultCode == RESULT_CANCELED) {
                SystemUtils.showToast(this, "本地连接失败");
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou:
                String pwd = pwdEdit.getPwdText();
                String warn = "请输入正确格式的口令";
                // warn starts as the format warning. An empty code or one not four characters long
                // shows it, while a four-character code that savePendingCode rejects shows the
                // failure text. On success the method returns with no toast. For example, "12"
                // gets the format warning.
                if (!TextUtils.isEmpty(pwd)) {
                    if (pwd.length() == 4) {
                        if (getPresenter().savePendingCode(pwd)) {
                            return;
                        }
                        warn = "设置失败";
                    }
                }
                SystemUtils.showToast(this, warn);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the search before the base teardown, so no search result arrives for a finished
        // screen.
        getPresenter().stopSearch();
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Finishes on every key event that reaches this listener, whatever the base handler
        // returns.
        boolean handled = super.onKey(dialog, keyCode, event);
        finish();
        return handled;
    }
}
