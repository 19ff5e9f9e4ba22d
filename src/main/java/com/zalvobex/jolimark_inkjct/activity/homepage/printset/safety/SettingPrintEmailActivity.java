/*
 * Sets the printer's mail address. The user types the part before a fixed domain label, and the
 * tick button sends it to the presenter together with the "sn" extra. When the presenter reports
 * success through onEmailBound, the address is saved, RESULT_OK is set and the screen closes.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.BindStatusPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.BindStatusView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

///设置打印邮箱地址
public class SettingPrintEmailActivity extends PresenterActivity<BindStatusPresenter> implements BindStatusView {
    /**
     * Holds the address between the click and onEmailBound, so the value saved is the one that was
     * sent.
     */
    private String email;
    private EditText emailEdit;

    @Override
    public void onEmailBound() {
        // The address is saved only after the presenter reports the binding, not when the request
        // is sent.
        getPresenter().saveBindEmail(email);
        SystemUtils.showToast(this, "邮箱设置成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeviceReset() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_email;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        emailEdit = findViewById(R.id.et_address);
        TextView textView = findViewById(R.id.tv_address);
        textView.setText("@printmail.example");
    }

    @Override
    protected BindStatusPresenter createPresenter() {
        return new BindStatusPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou:
                // Trimmed first, so input of only spaces counts as empty and no request is sent.
                email = emailEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    getPresenter().bindEmail(email, getIntent().getStringExtra("sn"));
                } else {
                    SystemUtils.showToast(this, "邮箱名不能为空");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
