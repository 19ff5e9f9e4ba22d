/*
 * Runs the first step of a password reset: the user enters a phone number, and a verification code
 * is requested for it. The submit button is enabled only when the trimmed phone has at least 11
 * characters. On click, the number must pass SystemUtils.isMatchingAnyFormat before
 * sendVerifyCodeOfType(phone, 1) goes to the presenter. When the presenter calls onCodeSent, the
 * flow moves to VerifyCodeFragment with the same number. The other LoginView callbacks do nothing
 * on this screen.
 */
package com.zalvobex.jolimark_inkjct.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

import app.util.SystemUtils;

/**
 * 修改密码 第一步
 */
public class ResetPwdPhoneFragment extends PresenterFragment<LoginPresenter> implements LoginView, TextWatcher {
    private EditText phoneEt;
    private Button submitButton;

    private String phone;

    /**
     * Same pattern as the other screens: disable first, then enable only if the trimmed phone is
     * non-empty and at least 11 characters.
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(false);
        phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
            return;
        if (phone.length() < 11)
            return;
        submitButton.setEnabled(true);
    }

    /**
     * Takes no arguments; the empty Bundle only gives getArguments() something non-null to return.
     */
    public static ResetPwdPhoneFragment newInstance() {
        ResetPwdPhoneFragment fragment = new ResetPwdPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_reset_pwd_one;
    }

    @Override
    protected void initData() {
        updateSubmitButton();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        phoneEt = view.findViewById(R.id.et_phone);
        phoneEt.addTextChangedListener(this);
        submitButton = view.findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    @Override
    public void onLoginResult(int type, UserInfo userInfo) {

    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginStatus(int code) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCheckPassed() {

    }

    /**
     * Passes the phone cached by updateSubmitButton, which is the number the code was just sent
     * to.
     */
    @Override
    public void onCodeSent() {
        ((LoginActivity) getActivity()).replaceWithAnimation(VerifyCodeFragment.newInstance(phone));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                // Validates the cached phone, not the live field text; on failure it shows a toast
                // and puts the cursor at the end of the field.
                if (!SystemUtils.isMatchingAnyFormat(phone)) {
                    SystemUtils.showToast(getContext(), "手机号码不正确");
                    phoneEt.requestFocus();
                    phoneEt.setSelection(phoneEt.length());
                    return;
                }
                // Type 1 is the same value VerifyCodeFragment uses when resending, so both steps
                // request the same kind of code.
                getPresenter().sendVerifyCodeOfType(phone, 1);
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
