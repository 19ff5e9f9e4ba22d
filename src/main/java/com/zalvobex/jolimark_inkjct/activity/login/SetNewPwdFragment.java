/*
 * Runs the third step of a password reset: the user enters a new password twice and submits it
 * with the UserInfo passed in from the previous step. Both fields must hold at least 8 trimmed
 * characters before submit is enabled. On click, the first password must pass
 * SystemUtils.matchesPattern and then equal the confirmation. Only then does the presenter receive
 * the mobile number, the new password and the access token from UserInfo. A status of 1 shows a
 * success toast and clears LoginActivity's back stack.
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

import app.util.SystemUtils;

/**
 * 修改密码 第三步
 */
public class SetNewPwdFragment extends PresenterFragment<LoginPresenter> implements LoginView, TextWatcher {
    private EditText pwdEt;
    private EditText confirmPwdEt;
    private Button submitButton;

    private String pwd;
    private String confirmPwd;
    private UserInfo userInfo;

    /**
     * Both fields are trimmed and each must reach 8 characters; the first field is checked before
     * the confirmation is read.
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(false);
        pwd = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd))
            return;
        if (pwd.length() < 8)
            return;
        confirmPwd = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd))
            return;
        if (confirmPwd.length() < 8)
            return;
        submitButton.setEnabled(true);
    }

    /**
     * UserInfo goes in as a Parcelable under "data", the key initData reads back.
     */
    public static SetNewPwdFragment newInstance(UserInfo userInfo) {
        SetNewPwdFragment fragment = new SetNewPwdFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_reset_pwd;
    }

    @Override
    protected void initData() {
        // Read here rather than in onCreate; onClick relies on it for the mobile number and access
        // token.
        userInfo = getArguments().getParcelable("data");
        updateSubmitButton();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        pwdEt = view.findViewById(R.id.et_pwd);
        pwdEt.addTextChangedListener(this);
        confirmPwdEt = view.findViewById(R.id.et_pwd_confirm);
        confirmPwdEt.addTextChangedListener(this);
        submitButton = view.findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.ib_back).setOnClickListener(this);

        TextView hintView = view.findViewById(R.id.tv_hint);
        SpannableString ss = new SpannableString("*密码长度8~16位，数字、字母、字符至少包含两种");
        // Offsets 5 to 9 cover "8~16" in the hint text, so only the length range is coloured blue.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)), 5, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintView.setText(ss);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    @Override
    public void onLoginResult(int type, UserInfo userInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only status 1 is handled; any other status leaves the screen as it is with no message.
     */
    @Override
    public void onLoginStatus(int code) {
        if (code == 1) {
            SystemUtils.showToast(getContext(), "密码设置成功");
            ((LoginActivity) getActivity()).clearBackStack();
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

    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                // The order matters: a password that fails the rule is reported before a mismatch
                // with the confirmation is checked.
                if (!SystemUtils.matchesPattern(pwd)) {
                    SystemUtils.showToast(getContext(), "密码不符合规则");
                    pwdEt.requestFocus();
                    pwdEt.setSelection(pwdEt.length());
                } else if (pwd.equals(confirmPwd)) {
                    getPresenter().resetPassword(userInfo.getMobile(), pwd, userInfo.getAccessToken());
                } else {
                    SystemUtils.showToast(getContext(), "两次密码不一致");
                    confirmPwdEt.requestFocus();
                    confirmPwdEt.setSelection(confirmPwdEt.length());
                }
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
