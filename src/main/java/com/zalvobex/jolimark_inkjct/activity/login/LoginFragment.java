/*
 * Form that binds a mobile number to the user passed in the arguments. Typing in either field
 * re-runs updateLoginButton, which enables login only for a phone of at least 11 characters and a
 * code of at least 4. The captcha button checks the phone format and asks the presenter to send a
 * code; onCodeSent starts the button countdown. The login button needs the agreement box ticked
 * and a valid phone, then asks the presenter to bind; onLoginStatus with 1 closes the host, which
 * must be a LoginActivity.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.AgreementSpan;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;
import com.zalvobex.jolimark_inkjct.view.DelayButton;

/**
 * The type Login fragment.
 */
public class LoginFragment extends PresenterFragment<LoginPresenter> implements LoginView, TextWatcher {
    private CheckBox agreeCheckBox;
    private EditText phoneInput, codeInput;
    /**
     * Last values read by updateLoginButton; onClick uses these rather than reading the inputs
     * again.
     */
    private String phone, code;
    private DelayButton captchaButton;
    private Button loginButton;

    /**
     * Disables first and enables only when every check passes. Example: a 10-character phone
     * returns early with the button off. The code is read only once the phone passes, so code may
     * hold an older value.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(false);
        phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (phone.length() < 11) {
            return;
        }
        code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.length() < 4) {
            return;
        }
        loginButton.setEnabled(true);
    }

    /**
     * New instance login fragment.
     *
     * @param userInfo the user info
     * @return the login fragment
     */
    public static LoginFragment newInstance(UserInfo userInfo) {
        // The user is stored under "data", which onClick reads when binding; it must be non-null
        // because its getters are called there.
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_bind;
    }

    @Override
    public void onLoginResult(int type, UserInfo userInfo) {

    }

    @Override
    protected void initData() {
        // Sets the starting button state, which is disabled while both fields are empty.
        updateLoginButton();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        phoneInput = view.findViewById(R.id.et_phone);
        // Both inputs share this watcher, so a change in either one re-checks the form.
        phoneInput.addTextChangedListener(this);
        codeInput = view.findViewById(R.id.et_code);
        codeInput.addTextChangedListener(this);
        captchaButton = view.findViewById(R.id.bt_get_captcha);
        captchaButton.setOnClickListener(this);
        loginButton = view.findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        agreeCheckBox = view.findViewById(R.id.ck_choose);
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        TextView agreementText = view.findViewById(R.id.tv_agreement);
        String agreement = getText(R.string.user_agreement).toString();
        // the two agreement titles in the text become blue links
        SpannableString spannableString = new SpannableString(agreement);
        // Offsets are fixed positions in the user_agreement text: 17 to 23 and 24 to the end. If
        // the string changes they must follow, and a text shorter than 23 characters makes setSpan
        // throw IndexOutOfBoundsException.
        spannableString.setSpan(new AgreementSpan(getContext(), 6),
                17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AgreementSpan(getContext(), 7),
                24, agreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)),
                17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sys_blue)),
                24, agreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementText.setText(spannableString);
        // LinkMovementMethod is what lets clickable spans in the text receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginStatus(int code) {
        // Any status other than 1 leaves the screen open; the cast needs the host to be a
        // LoginActivity.
        if (code == 1) {
            LoginActivity activity = (LoginActivity) getActivity();
            activity.finishWithLoginResult();
        }
    }

    @Override
    public void onCheckPassed() {
        // The countdown stops once the presenter reports the check passed.
        captchaButton.stopCountdown();
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view goes away so the countdown does not keep updating a destroyed
        // button.
        captchaButton.stopCountdown();
        super.onDestroyView();
    }

    @Override
    public void onCodeSent() {
        // Moves focus to the code field so the user can type the received code next.
        codeInput.requestFocus();
        SystemUtils.showToast(getContext(), "短信发送成功");
        captchaButton.startCountdown();
    }

    @Override
    public void onClick(View v) {
        boolean match;
        switch (v.getId()) {
            case R.id.ib_back:
                LoginActivity activity = (LoginActivity) getActivity();
                activity.popOrFinish();
                break;
            case R.id.bt_get_captcha:
                // The length check only counts characters; this checks the number's format before
                // any code is requested.
                match = SystemUtils.isMatchingAnyFormat(phone);
                if (!match) {
                    // On a bad number the countdown is reset and the cursor goes to the end of the
                    // phone field.
                    captchaButton.stopCountdown();
                    SystemUtils.showToast(getContext(), "请输入正确的手机号码");
                    phoneInput.requestFocus();
                    phoneInput.setSelection(phoneInput.length());
                    return;
                }
                getPresenter().sendVerifyCodeOfType(phone, 2);
                break;
            case R.id.bt_login:
                // Agreement is checked before the phone, so an unticked box shows its toast even
                // when the phone is also wrong.
                if (!agreeCheckBox.isChecked()) {
                    SystemUtils.showToast(getContext(), "请先同意并遵守示例《用户协议》");
                    return;
                }
                match = SystemUtils.isMatchingAnyFormat(phone);
                if (!match) {
                    SystemUtils.showToast(getContext(), "请输入正确的手机号码");
                    phoneInput.requestFocus();
                    phoneInput.setSelection(phoneInput.length());
                    return;
                }
                // The user passed to newInstance supplies the id, avatar and name sent with the
                // phone and code.
                UserInfo userInfo = getArguments().getParcelable("data");
                getPresenter().bindWxMobile(phone, code, userInfo.getOpenId(),
                        userInfo.getHeadImgurl(), userInfo.getNickName());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checks on every keystroke, so the button follows the current lengths of both fields.
        updateLoginButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
