package com.zalvobex.jolimark_inkjct.activity.my;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.AgreementSpan;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

/**
 *设置 - 关于我们界面
 */
public class SettingAboutActivity extends PresenterActivity<BasePresenter2> implements BaseView {

    private TextView about_tv1,about_tv2,about_tv3,about_copy;
    private TextView tv_user_agreement;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_about;
    }
    @Override
    protected void initView() {
        about_tv1.setText("软件版本  " + SystemUtils.getVersionName(this));
        about_tv2.setText("联系电话：" + "400-555-0100");
        about_tv3.setText("售后电话：" + "400-555-0100");
        about_copy.setText("©Copyright 2014-" + SystemUtils.getCurrentYear() + " 示例科技");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        about_tv1 = findViewById(R.id.about_tv1);
        about_tv2 = findViewById(R.id.about_tv2);
        about_tv3 = findViewById(R.id.about_tv3);
        about_copy = findViewById(R.id.about_copy);

        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        String text = "《用户协议》、《隐私政策》";
        SpannableString spannableString = new SpannableString(text);
        // In the 13-character text, "《用户协议》" covers indexes 0 to 5 (end 6 is exclusive), index 6
        // is the separator "、", and "《隐私政策》" covers 7 to 12. Each span gets its own number, 6 or
        // 7.
        spannableString.setSpan(new AgreementSpan(this, 6), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AgreementSpan(this, 7), 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_user_agreement.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps to the clickable spans.
        tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }
}
