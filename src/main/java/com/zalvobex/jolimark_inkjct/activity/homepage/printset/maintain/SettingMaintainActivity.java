/*
 * Maintenance menu for the printer named by the "sn" extra. Cleaning buttons send commands through
 * TimerPresenter, and when onStatus reports 100 a CleanTimer disables all seven buttons and shows
 * the remaining seconds on the pressed one. The countdown's end time and button index are stored
 * per sn through setDownTime and setTimeType, so reopening the screen can resume a running
 * countdown. The type field remembers the last command sent, so the reply starts the right
 * countdown. For type 9, the print-mode dialog's print button sends packet 9, and a successful
 * reply opens SettingCorrectActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerView;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.SetGuideActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.popup.PrintModeDialog;
import app.util.SystemUtils;

public class SettingMaintainActivity extends PresenterActivity<TimerPresenter> implements TimerView {
    /**
     * Indices match bt0 to bt6, and the same index is used by CleanTimer and the stored time type.
     */
    private Button[] buttons;
    private CleanTimer cleanTimer;
    private String sn;
    /**
     * Original label of the button being counted down; onTick overwrites that label with seconds
     * and onFinish restores it from here.
     */
    private String dTitle;
    private PrintModeDialog maintainHelper;
    /**
     * Last command sent: 1 to 3 for cleaning, 9 for print mode; onStatus reads it when the reply
     * arrives.
     */
    private int type = 0;
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_maintain;
    }

    @Override
    protected void initView() {
        sn = getIntent().getStringExtra("sn");
        // ct is the stored end timestamp in milliseconds, reset to 0 when a countdown finishes.
        long ct = getPresenter().getDownTime(sn);
        int index = getPresenter().getTimeType(sn);
        long lt = ct - System.currentTimeMillis();
        // resume a countdown that is still running
        if (lt > 5000) {
            setButtonsEnabled(false);
            dTitle = buttons[index].getText().toString();
            cleanTimer = new CleanTimer(lt, 1000, index);
            // Stores an end time equal to ct again, keeping the stored state in line with the new
            // timer.
            getPresenter().setDownTime(System.currentTimeMillis() + lt, sn);
            getPresenter().setTimeType(index, sn);
            cleanTimer.start();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        buttons = new Button[7];
        buttons[0] = findViewById(R.id.bt0);
        buttons[1] = findViewById(R.id.bt1); //喷头清洗
        buttons[2] = findViewById(R.id.bt2); //喷头深度清洗
        buttons[3] = findViewById(R.id.bt3); //导纸轴清洗
        buttons[4] = findViewById(R.id.bt4);
        buttons[5] = findViewById(R.id.bt5); //更换喷头
        buttons[6] = findViewById(R.id.bt6); //更换墨盒
    }

    public void setButtonsEnabled(boolean enable) {
        // All buttons are toggled together, so no other command can start while a countdown runs.
        for (Button button : buttons) {
            button.setEnabled(enable);
        }
    }

    @Override
    protected TimerPresenter createPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public void onStatus(int status) {
        dismissLoading();
        if (status == 100) {
            // Type 1 counts down 2 minutes, type 3 counts 30 s, and type 2 or any unlisted value
            // counts 60 s; type 9 opens calibration instead of counting.
            switch (type) {
                case 1: //喷头清洗
                    setButtonsEnabled(false);
                    dTitle = buttons[1].getText().toString();
                    cleanTimer = new CleanTimer(2 * 60 * 1000, 1000, 1);
                    getPresenter().setDownTime(System.currentTimeMillis() + 2 * 60 * 1000, sn);
                    getPresenter().setTimeType(1, sn);
                    cleanTimer.start();
                    break;
                case 2: //喷头深度清洗
                default:
                    setButtonsEnabled(false);
                    dTitle = buttons[type].getText().toString();
                    cleanTimer = new CleanTimer(60 * 1000, 1000, type);
                    getPresenter().setDownTime(System.currentTimeMillis() + 60 * 1000, sn);
                    getPresenter().setTimeType(type, sn);
                    cleanTimer.start();
                    break;
                case 3: //导纸轴清洗
                    setButtonsEnabled(false);
                    dTitle = buttons[3].getText().toString();
                    cleanTimer = new CleanTimer(30 * 1000, 1000, 3);
                    getPresenter().setDownTime(System.currentTimeMillis() + 30 * 1000, sn);
                    getPresenter().setTimeType(3, sn);
                    cleanTimer.start();
                    break;

                case 9:
                    Bundle bundle = new Bundle();
                    // The dialog's print mode is passed as "type", which SettingCorrectActivity
                    // uses to choose sub-command 3 or 4.
                    bundle.putInt("type", maintainHelper.getPrintMode());
                    SystemUtils.openActivity(this, SettingCorrectActivity.class, bundle);
                    break;
            }

        } else {
            SystemUtils.showToast(this, "发送失败");

        }
    }


    @Override
    public void showTime(int hh, int mm, int ss) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the only one started here (by bt0); a successful guide result starts a
        // 9-minute countdown on button 0.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setButtonsEnabled(false);
            dTitle = buttons[requestCode].getText().toString();
            cleanTimer = new CleanTimer(9 * 60 * 1000, 1000, requestCode);
            getPresenter().setDownTime(System.currentTimeMillis() + 9 * 60 * 1000, sn);
            getPresenter().setTimeType(requestCode, sn);
            cleanTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt0:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                SystemUtils.openActivityForResult(this, SetGuideActivity.class, 0, bundle);
                break;
            case R.id.bt1: //喷头清洗
                type = 1;
                getPresenter().sendPacket(4);
                showLoading();
                break;
            case R.id.bt2: //喷头深度清洗
                type = 2;
                getPresenter().sendPacket(5);
                showLoading();
                break;
            case R.id.bt3: //导纸轴清洗
                type = 3;
                getPresenter().sendPacket(6);
                showLoading();
                break;
            case R.id.bt4:
                // The dialog is created once and reused; this activity is registered as its print
                // listener.
                if (maintainHelper == null) {
                    maintainHelper = new PrintModeDialog(this);
                    maintainHelper.setPrintListener(this);
                }
                maintainHelper.show();
                break;
            case R.id.bt_print:
                // Nothing is sent if the dialog was never opened. Setting type to 9 before sending
                // routes the reply to the calibration branch of onStatus.
                if (maintainHelper != null) {
                    maintainHelper.dismiss();
                    type = 9;
                    getPresenter().sendPacket(type, maintainHelper.getPrintMode());
                }
                break;
            case R.id.bt5: //更换喷头
                // Replacement flows run in their own activities and use no countdown.
                SystemUtils.openActivity(this, SettingReplacePTActivity.class, null);
                break;
            case R.id.bt6: //更换墨盒
                SystemUtils.openActivity(this, SettingReplaceMHActivity.class, null);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Callers pass a 1000 ms interval, so onTick fires about once per second; index picks the
     * button to relabel and the finish toast.
     */
    class CleanTimer extends CountDownTimer {
        int index;

        public CleanTimer(long millisInFuture, long countDownInterval, int index) {
            super(millisInFuture, countDownInterval);
            this.index = index;
        }

        @Override
        public void onFinish() {
            // Clearing the stored end time to 0 makes lt negative on the next initView, so no
            // countdown resumes.
            getPresenter().setDownTime(0, sn);
            buttons[index].setText(dTitle);
            // Index 0, the 9-minute countdown, finishes without a toast.
            switch (index) {
                case 1:
                    SystemUtils.showToast(SettingMaintainActivity.this, "喷头标准清洗完成");
                    break;
                case 2:
                    SystemUtils.showToast(SettingMaintainActivity.this, "喷头深度清洗完成");
                    break;
                case 3:
                    SystemUtils.showToast(SettingMaintainActivity.this, "导纸轴清洗完成");
                    break;
            }
            setButtonsEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division, e.g. 65400 ms left shows "  65  ".
            buttons[index].setText("  " + millisUntilFinished / 1000 + "  ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views after destruction; the stored end time is
        // kept, so a later visit can resume the countdown.
        if (cleanTimer != null)
            cleanTimer.cancel();
    }
}
