/*
 * Runs the second step of a password reset: the user enters the SMS code sent to the number chosen
 * in step one. That number arrives as the "mobilelog" argument, is read in onCreate, and is shown
 * masked in the hint. The resend countdown starts as soon as data is initialised, since a code was
 * just sent. Submitting passes the number and the code of 4 or more characters to
 * startResetPassword. onLoginResult then opens SetNewPwdFragment with the returned UserInfo,
 * whatever the result type.
 */
package com.zalvobex.jolimark_inkjct.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;
import com.zalvobex.jolimark_inkjct.view.DelayButton;

import app.util.SystemUtils;

/**
 * 修改密码 第二步
 */
public class VerifyCodeFragment extends PresenterFragment<LoginPresenter> implements LoginView, TextWatcher {
    private EditText codeEt;
    private Button submitButton;
    private DelayButton captchaButton;

    private String mobile;
    private String code;

    /**
     * Enables submit only for a code of at least 4 characters; the code is cached for onClick and
     * is not trimmed.
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(false);
        code = codeEt.getText().toString();
        if (TextUtils.isEmpty(code))
            return;
        if (code.length() < 4)
            return;
        submitButton.setEnabled(true);
    }

    public static VerifyCodeFragment newInstance(String mobile) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putString("mobilelog", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_reset_pwd_two;
    }

    /**
     * The countdown starts without a click because ResetPwdPhoneFragment opens this screen only
     * after onCodeSent.
     */
    @Override
    protected void initData() {
        updateSubmitButton();
        captchaButton.startCountdown();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        codeEt = view.findViewById(R.id.et_code);
        codeEt.addTextChangedListener(this);
        submitButton = view.findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
        captchaButton = view.findViewById(R.id.bt_get_captcha);
        captchaButton.setOnClickListener(this);
        view.findViewById(R.id.ib_back).setOnClickListener(this);

        TextView hintView = view.findViewById(R.id.tv_hint);
        // mobile is read in onCreate and must be set before this runs, with at least 3 characters. The
        // mask is always 11 characters long: "12345678901" becomes "123******01".
        String profile = mobile.substring(0, 3) + "******" +
                mobile.substring(mobile.length() - 2, mobile.length());
        String hint = "请使用安全手机 " + profile + "获取验证码短信";
        SpannableString ss = new SpannableString(hint);
        // The prefix "请使用安全手机 " is 8 characters and the mask is 11, so offsets 8 to 19 colour
        // exactly the masked number.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)),
                8, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintView.setText(ss);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    /**
     * Moves to the new-password step for any result type.
     */
    @Override
    public void onLoginResult(int type, UserInfo userInfo) {
        ((LoginActivity) getActivity()).replaceWithAnimation(SetNewPwdFragment.newInstance(userInfo));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getArguments().getString("mobilelog");
    }

    /**
     * Same status handling as the sign-in screen: 1 closes the activity with a login result, -1
     * and anything else show error toasts.
     */
    @Override
    public void onLoginStatus(int code) {
        if (code == 1) {
            ((LoginActivity) getActivity()).finishWithLoginResult();
        } else if (code == -1) {
            SystemUtils.showToast(getContext(), "微信登录失败");
        } else {
            SystemUtils.showToast(getContext(), "登录异常");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCheckPassed() {
        captchaButton.stopCountdown();
    }

    /**
     * Stops the countdown before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        captchaButton.stopCountdown();
        super.onDestroyView();
    }

    @Override
    public void onCodeSent() {
        codeEt.requestFocus();
        SystemUtils.showToast(getContext(), "短信发送成功");
        captchaButton.startCountdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_get_captcha:
                // Resends with type 1, the same type step one requested.
                getPresenter().sendVerifyCodeOfType(mobile, 1);
                break;
            case R.id.bt_submit:
                // Sends the cached code; submit can only be clicked once updateSubmitButton has
                // enabled it.
                getPresenter().startResetPassword(mobile, code);
                break;
            case R.id.ib_back:
                ((LoginActivity) getActivity()).popOrFinish();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitButton();
    }
}
