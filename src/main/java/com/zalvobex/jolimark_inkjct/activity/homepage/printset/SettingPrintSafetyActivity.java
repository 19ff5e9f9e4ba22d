/*
 * Shows one printer's security settings and lets the user switch its remote access on or off. The
 * sn taken from the launch intent drives presenter loads and is passed on to every sub-screen.
 * showPrinterInfo fills in the bound email and sets the switch from flag, and the email and
 * whitelist labels are greyed out while the switch is off. Toggling the switch asks the presenter
 * to update the remote flag, and showUnbindResult then either keeps the new state or flips it
 * back. The user and email screens open only while the switch is on.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterBindPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterBindView;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingHomeWorkActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintEmailActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintPwdActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintUserActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.SlipButton;

import app.util.SystemUtils;

public class SettingPrintSafetyActivity extends PresenterActivity<PrinterBindPresenter> implements SlipButton.OnChangedListener, PrinterBindView {

    private String sn;
    private TextView emailText, whiteNameText, emailSetText;
    private SlipButton switchButton;
    private Bundle extras = new Bundle();

    @Override
    public void showPrinterInfo(String name, String email, String phone, int flag, int role) {
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
            emailText.append("@mail.example");
        }
        // Flag 0 means remote access is off; any other value turns the switch on and darkens both
        // labels.
        if (flag == 0) {
            switchButton.setChecked(false);
            emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
            whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
        } else {
            switchButton.setChecked(true);
            emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
            whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
        }
    }

    @Override
    public void showConnectState(int state) {

    }

    @Override
    public void showResult(int action, int flag, String msg) {

    }

    @Override
    public void showUnbindResult(int flag) {

        // Flag 0 is success. The switch already shows the state the user picked, so only the label
        // colours are brought in line with it.
        if (flag == 0) {
            SystemUtils.showToast(this, "打印机远程状态设置成功");
            if (switchButton.isChecked()) {
                emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
                whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
            } else {
                emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
                whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
            }
        } else {
            // the remote update failed, so undo the switch change
            switchButton.setChecked(!switchButton.isChecked());
            // The colours follow the switch after it has been flipped back, so they match the
            // restored state.
            if (switchButton.isChecked()) {
                emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
                whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_black));
            } else {
                emailSetText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
                whiteNameText.setTextColor(ContextCompat.getColor(this, R.color.sys_hint));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK, such as a cancelled sub-screen, changes nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Requests 1 and 2 have no handling. Only request 3, which is started by the email tile,
        // refreshes the screen.
        if (requestCode == 1) {

        } else if (requestCode == 2) {

        } else if (requestCode == 3) {
            // The email is read back from the presenter's saved value rather than from the
            // returned intent, and the same suffix is added as in showPrinterInfo.
            String name = getPresenter().getSavedBindEmail() + "@mail.example";
            emailText.setText(name);
        }
    }

    @Override
    public void onCheckedChanged(boolean checkState) {

        // The new checkState is not passed on; the presenter gets only the sn, and its answer
        // arrives in showUnbindResult.
        getPresenter().updateRemoteFlag(sn);
    }

    @Override
    protected void initView() {
        // The sn is copied into extras once here, and every screen opened from onClick reuses that
        // same bundle.
        sn = getIntent().getStringExtra("sn");
        getPresenter().loadPrinterInfo(sn);
        extras.putString("sn", sn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        emailText = findViewById(R.id.tv_email_address);
        switchButton = findViewById(R.id.switchButton1);
        // This activity listens for switch changes and forwards each one to the presenter.
        switchButton.setEnabled(true);
        switchButton.setOnChangedListener(this);
        whiteNameText = findViewById(R.id.tv_white_name);
        emailSetText = findViewById(R.id.tv_email_set);
    }

    @Override
    protected PrinterBindPresenter createPresenter() {
        return new PrinterBindPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_safety;
    }

    @Override
    public void onClick(View v) {
        // The user and email tiles do nothing while the switch is off. The password and home-work
        // tiles open in any state.
        switch (v.getId()) {
            case R.id.set_user:
                if (!switchButton.isChecked()) {
                    return;
                }
                SystemUtils.openActivity(this, SettingPrintUserActivity.class, extras);
                break;
            case R.id.set_pwd:
                SystemUtils.openActivity(this, SettingPrintPwdActivity.class, extras);
                break;
            case R.id.set_mail:
                if (!switchButton.isChecked()) {
                    return;
                }
                // The email screen opens only when no email is shown yet. Once an address is
                // displayed, tapping the tile does nothing.
                if (TextUtils.isEmpty(emailText.getText().toString())) {
                    SystemUtils.openActivityForResult(this, SettingPrintEmailActivity.class, 3, extras);
                }
                break;
            case R.id.setting_user:
                SystemUtils.openActivity(this, SettingHomeWorkActivity.class, extras);
                break;
            default:
                super.onClick(v);
        }
    }


}
