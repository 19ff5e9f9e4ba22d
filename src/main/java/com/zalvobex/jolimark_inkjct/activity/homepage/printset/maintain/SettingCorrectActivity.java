/*
 * Collects an integer calibration value from a text field, checks that it lies between -10 and 10,
 * and sends it through TimerPresenter as a packet-9 command. The presenter's reply arrives in
 * onStatus, which closes the screen with RESULT_OK on status 100 and otherwise keeps it open with
 * a failure toast so the user can retry. The "type" extra chooses whether sub-command 3 or 4 is
 * sent.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

public class SettingCorrectActivity extends PresenterActivity<TimerPresenter> implements TimerView {

    private EditText valueInput;

    /**
     * Read from the "type" extra, defaulting to 1 when the extra is absent; 1 selects sub-command
     * 3 and any other value selects 4.
     */
    private int correctType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_maintain_correct;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        correctType = getIntent().getIntExtra("type", 1);
        valueInput = findViewById(R.id.et_value);
    }

    @Override
    protected TimerPresenter createPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public void onStatus(int status) {
        dismissLoading();
        // Status 100 is the only value treated as success; loading is dismissed first in both
        // branches.
        if (status == 100) {
            SystemUtils.showToast(this, "校准成功");
            setResult(RESULT_OK);
            finish();
        } else {
            SystemUtils.showToast(this, "校准失败");

        }
    }

    @Override
    public void showTime(int hh, int mm, int ss) {

    }

    @Override
    public void onClick(View v) {
        int packet;
        switch (v.getId()) {
            case R.id.bt_set:
                // For example, type 1 gives packet 3 and type 2 gives packet 4.
                packet = correctType == 1 ? 3 : 4;
                String input = valueInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    SystemUtils.showToast(this, "请输入校准值");
                } else if (input.contains(".")) {
                    SystemUtils.showToast(this, "取值范围为[-10到10]之间的整数");
                } else if (SystemUtils.parseIntSafe(input) < -10) {
                    SystemUtils.showToast(this, "取值范围为[-10到10]之间的整数");
                } else if (SystemUtils.parseIntSafe(input) > 10) {
                    SystemUtils.showToast(this, "取值范围为[-10到10]之间的整数");
                } else {
                    // the device expects the value shifted by 100
                    getPresenter().sendPacket(9, packet, SystemUtils.parseIntSafe(input) + 100);
                    // The spinner stays up until the presenter reports back through onStatus.
                    showLoading();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

}
