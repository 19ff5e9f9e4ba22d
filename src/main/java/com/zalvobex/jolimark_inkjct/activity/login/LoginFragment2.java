/*
 * Drives the main sign-in screen, which has three routes: phone plus SMS code, phone plus
 * password, or WeChat authorisation through the WeChat Open SDK. Each keystroke in the phone, code
 * or password field reruns updateLoginButton, which caches the field text in phone, code and pwd
 * and enables the login button only when the active mode's minimum lengths are met. onClick then
 * validates those cached values and hands them to LoginPresenter, whose callbacks (onCodeSent,
 * onLoginResult, onLoginStatus, onCheckPassed) move the UI on or show toasts. The SMS/password
 * mode is kept in LoginActivity.pwdLogin, so it survives this fragment's view being rebuilt.
 */
package com.zalvobex.jolimark_inkjct.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.AgreementSpan;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;
import com.zalvobex.jolimark_inkjct.view.DelayButton;

import app.util.SystemUtils;

public class LoginFragment2 extends PresenterFragment<LoginPresenter> implements LoginView, TextWatcher {
    private EditText phoneEt;
    private EditText codeEt;
    private EditText pwdEt;
    private DelayButton captchaButton;
    private LinearLayout codeLayout;
    private LinearLayout pwdLayout;
    private LinearLayout forgetPwdLayout;
    private TextView pwdLoginView;
    private TextView smsLoginView;
    private Button loginButton;
    private CheckBox agreeCheckBox;

    /**
     * Cached copies of the field text, written only by updateLoginButton and read by onClick; they
     * are never read straight from the EditTexts at click time.
     */
    private String phone;
    private String code;
    private String pwd;

    /**
     * Disables the button first so that every early return leaves it off; it is re-enabled only
     * when every check for the current mode passes.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(false);
        phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone))
            return;
        // The phone is not trimmed here, so 11 characters including spaces pass this length gate;
        // the format check in onClick is the real filter.
        if (phone.length() < 11)
            return;
        // pwdLoginView is the "switch to password login" link, which is visible only in SMS mode,
        // so this branch is the SMS-code path and needs at least 4 code characters.
        if (pwdLoginView.getVisibility() == View.VISIBLE) {
            code = codeEt.getText().toString();
            if (TextUtils.isEmpty(code))
                return;
            if (code.length() < 4)
                return;
        } else {
            // Password mode: the trimmed password must be at least 8 characters, e.g. "  abc12345
            // " trims to 8 and passes.
            pwd = pwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd))
                return;
            if (pwd.length() < 8)
                return;
        }
        loginButton.setEnabled(true);
    }

    /**
     * Stores the mode on the activity first, so initData can restore it when this view is created
     * again.
     */
    private void switchLoginMode(boolean pwdLogin) {
        ((LoginActivity) getActivity()).pwdLogin = pwdLogin;
        pwdLoginView.setVisibility(pwdLogin ? View.GONE : View.VISIBLE);
        smsLoginView.setVisibility(pwdLogin ? View.VISIBLE : View.GONE);
        pwdLayout.setVisibility(pwdLogin ? View.VISIBLE : View.GONE);
        codeLayout.setVisibility(pwdLogin ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the forgot-password row's space in SMS mode, so the
        // layout does not jump when switching.
        forgetPwdLayout.setVisibility(pwdLogin ? View.VISIBLE : View.INVISIBLE);
        // Rerun the button check because the required field has just changed between code and
        // password.
        updateLoginButton();
    }

    /**
     * Sends a WeChat authorisation request using the app id from MyConstants; onResume later picks
     * up any resulting code from the presenter.
     */
    private void startWxLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), MyConstants.APP_ID_WX);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wxLogin";
        api.sendReq(req);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * updateLoginButton runs once here and again inside switchLoginMode, after the mode's views
     * are set.
     */
    @Override
    protected void initData() {
        updateLoginButton();

        // The activity outlives this fragment, so the mode chosen earlier is reapplied here.
        boolean pwdLogin = ((LoginActivity) getActivity()).pwdLogin;
        switchLoginMode(pwdLogin);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        phoneEt = view.findViewById(R.id.et_phone);
        // This fragment is the TextWatcher for all three fields; only onTextChanged does any work.
        phoneEt.addTextChangedListener(this);
        codeEt = view.findViewById(R.id.et_code);
        codeEt.addTextChangedListener(this);
        pwdEt = view.findViewById(R.id.et_pwd);
        pwdEt.addTextChangedListener(this);
        captchaButton = view.findViewById(R.id.bt_get_captcha);
        captchaButton.setOnClickListener(this);

        codeLayout = view.findViewById(R.id.lin_code);
        pwdLayout = view.findViewById(R.id.lin_pwd);
        forgetPwdLayout = view.findViewById(R.id.lin_forget_pwd);

        loginButton = view.findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);

        agreeCheckBox = view.findViewById(R.id.ck_choose);

        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_login).setOnClickListener(this);

        pwdLoginView = view.findViewById(R.id.tv_pwd_login);
        pwdLoginView.setOnClickListener(this);
        smsLoginView = view.findViewById(R.id.tv_sms_login);
        smsLoginView.setOnClickListener(this);

        TextView agreementTextView = view.findViewById(R.id.tv_agreement);
        String string = getText(R.string.user_agreement).toString();
        SpannableString sp = new SpannableString(string);
        // The two spans cover offsets 17 to 23 and 24 to the end of the user_agreement string.
        // They are tied to that text, so editing the resource means revising these offsets.
        sp.setSpan(new AgreementSpan(getContext(), 6), 17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new AgreementSpan(getContext(), 7), 24, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)), 17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)), 24, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementTextView.setText(sp);
        // LinkMovementMethod is what makes the click spans on the agreement text respond to taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    /**
     * Type 1 opens SetNewPwdFragment and type 2 opens LoginFragment, both given the returned
     * UserInfo; other types do nothing.
     */
    @Override
    public void onLoginResult(int resultType, UserInfo userInfo) {
        switch (resultType) {
            case 1:
                ((LoginActivity) getActivity()).replaceWithAnimation(SetNewPwdFragment.newInstance(userInfo));
                break;
            case 2:
                ((LoginActivity) getActivity()).replaceWithAnimation(LoginFragment.newInstance(userInfo));
                break;
        }
    }

    /**
     * 1 closes the activity with a login result, -1 reports a WeChat login failure, and any other
     * value shows a generic login error.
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
     * Stops the countdown before the view goes away, so it does not keep running against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        captchaButton.stopCountdown();
        super.onDestroyView();
    }

    /**
     * Puts focus in the code field and starts the resend countdown, but only after the presenter
     * confirms the SMS was sent.
     */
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
                // Uses the cached phone; an invalid number stops any countdown, shows a toast and
                // puts the cursor at the end of the phone field.
                if (!SystemUtils.isMatchingAnyFormat(phone)) {
                    captchaButton.stopCountdown();
                    SystemUtils.showToast(getContext(), "请输入正确的手机号码");
                    phoneEt.requestFocus();
                    phoneEt.setSelection(phoneEt.length());
                    return;
                }
                getPresenter().sendVerifyCode(phone);
                break;
            case R.id.bt_login:
                // The agreement checkbox is checked before the phone number, so an unchecked box
                // is reported first.
                if (!agreeCheckBox.isChecked()) {
                    SystemUtils.showToast(getContext(), "请先同意并遵守示例科技《用户协议》");
                    return;
                }
                if (!SystemUtils.isMatchingAnyFormat(phone)) {
                    SystemUtils.showToast(getContext(), "请输入正确的手机号码");
                    phoneEt.requestFocus();
                    phoneEt.setSelection(phoneEt.length());
                    return;
                }
                // SMS mode sends login type 1 with the code; password mode sends type 2 with the
                // password, after matchesPattern accepts it.
                if (pwdLoginView.getVisibility() == View.VISIBLE) {
                    getPresenter().loginByType(phone, 1, code);
                } else {
                    if (!SystemUtils.matchesPattern(pwd)) {
                        SystemUtils.showToast(getContext(), "密码不正确");
                    } else {
                        getPresenter().loginByType(phone, 2, pwd);
                    }
                }
                break;
            case R.id.ib_back:
                ((LoginActivity) getActivity()).popOrFinish();
                break;
            case R.id.tv_forget_pwd:
                ((LoginActivity) getActivity()).replaceWithAnimation(ResetPwdPhoneFragment.newInstance());
                break;
            case R.id.tv_wx_login:
                startWxLogin();
                break;
            case R.id.tv_pwd_login:
                switchLoginMode(true);
                break;
            case R.id.tv_sms_login:
                switchLoginMode(false);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateLoginButton();
    }

    @Override
    public void onResume() {
        // The local code here is the WeChat authorisation code, not the SMS code field.
        super.onResume();
        // 微信授权返回后，用拿到的 code 继续登录
        String code = getPresenter().getWxCode();
        // Acts only when the presenter holds a non-empty code. clearWxCode is called before the
        // token request.
        if (!TextUtils.isEmpty(code)) {
            getPresenter().clearWxCode();
            getPresenter().requestWxAccessToken(code);
        }
    }
}
