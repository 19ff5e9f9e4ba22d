package com.zalvobex.jolimark_inkjct.activity.init;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.setup.PasswordCheckPresenter;
import com.zalvobex.jolimark_inkjct.activity.init.setup.PasswordView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.util.SystemUtils;

/**
 * Asks for a LAN printer's password (extra "data": the SBInfo). The password is checked by the printer
 * (TCP status command with the hashed password); when it is right the printer is bound and RESULT_OK goes
 * back, when it is wrong the field is cleared for another try.
 */
public class CodeActivity extends PresenterActivity<PasswordCheckPresenter> implements PasswordView {
    private SBInfo device;
    private EditText etPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        etPwd = findViewById(R.id.et_pwd);
    }

    @Override
    protected void initView() {
        device = getIntent().getParcelableExtra("data");
        ((TextView) findViewById(R.id.tv_name)).setText(device.getName());
    }

    @Override
    protected PasswordCheckPresenter createPresenter() {
        return new PasswordCheckPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            String pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                SystemUtils.showToast(this, "请输入打印机口令");
            } else {
                getPresenter().verifyPassword(pwd, device.getIp());
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onVerifyResult(boolean success) {
        if (success) {
            getPresenter().bindDevice(device);
            setResult(RESULT_OK);
            finish();
        } else {
            etPwd.setText("");
        }
    }
}
