/*
 * Form for binding a phone number as a printer's administrator, reusing LoginPresenter through the
 * LoginView callbacks. The user first requests an SMS code (type 2) for a valid number. Then the
 * phone, a four-character code and the intent's "sn" extra go to bindAdminMobile. onLoginStatus
 * returns the phone to the caller as the "mobilelog" extra with RESULT_OK, and intent type 1
 * retitles the screen and shows the current admin phone.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.mvp.LoginView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;
import com.zalvobex.jolimark_inkjct.view.DelayButton;

import app.util.SystemUtils;

public class SettingPrintPhoneActivity extends PresenterActivity<LoginPresenter> implements LoginView{
    private EditText etPhone;
    private EditText etCode;
    private DelayButton btCaptcha;
    private int type=0;//type:1 更换管理员
    /**
     * Set again on each button press, so onLoginStatus returns the number read at the last press.
     */
    private String phoneNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_phone;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btCaptcha = findViewById(R.id.bt_get_captcha);
        type=getIntent().getIntExtra("type",0);
        // Type 1 shows the manager row and divider, hides the hint, and fills the manager phone
        // from the presenter.
        if(type==1){
            TextView title= findViewById(R.id.tv_title);
            title.setText("更换管理员");
            EditText etManagePhone= findViewById(R.id.et_manage_phone);
            etManagePhone.setText(getPresenter().getManagerPhone());
            findViewById(R.id.lin_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_hint).setVisibility(View.GONE);
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onCheckPassed() {
        // The countdown stops when the presenter reports this callback.
        btCaptcha.stopCountdown();
    }

    @Override
    public void onCodeSent() {
        etCode.requestFocus();
        SystemUtils.showLongToast(this,"短信发送成功");
        // The countdown starts only after the presenter confirms the SMS was sent, not when the
        // button is pressed.
        btCaptcha.startCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_delete://删除
                etPhone.setText("");
                etPhone.requestFocus();
                break;
            case R.id.bt_get_captcha://获取验证码
                phoneNum = etPhone.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    SystemUtils.showLongToast(this,"手机号码不能为空");
                    etPhone.requestFocus();
                } else if (!SystemUtils.isMatchingAnyFormat(phoneNum)) {
                    // An invalid number also stops any running countdown, which the empty-number
                    // branch does not do.
                    btCaptcha.stopCountdown();
                    SystemUtils.showLongToast(this,"请输入正确的手机号码");
                    etPhone.requestFocus();
                } else {//短信验证
                    getPresenter().sendVerifyCodeOfType(phoneNum, 2);
                }
                break;
            case R.id.ib_gou://保存
                phoneNum = etPhone.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    SystemUtils.showLongToast(this,"手机号码不能为空");
                    etPhone.requestFocus();
                } else if (!SystemUtils.isMatchingAnyFormat(phoneNum)) {
                    SystemUtils.showLongToast(this,"请输入正确的手机号码");
                    etPhone.requestFocus();
                } else {
                    String code=etCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        SystemUtils.showLongToast(this,"验证码不能为空");
                        etCode.requestFocus();
                    }else if(code.length()!=4){
                        SystemUtils.showLongToast(this,"请输入正确的验证码");
                        etCode.requestFocus();
                    }else{//验证手机号码
                        // The sn extra is read at submit time and is null if the caller did not
                        // supply it.
                        String sn=getIntent().getStringExtra("sn");
                        getPresenter().bindAdminMobile(phoneNum,code,sn);
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown after the base teardown.
        btCaptcha.stopCountdown();//停止倒计时
    }

    @Override
    public void onLoginResult(int resultCode, UserInfo userInfo) {
    }

    @Override
    public void onLoginStatus(int status) {
        // The status value is not checked; any call is treated as a successful admin change.
        SystemUtils.showLongToast(this,"管理员设置成功");
        Intent intent=new Intent();
        intent.putExtra("mobilelog",phoneNum);
        setResult(RESULT_OK,intent);
        finish();
    }
}
