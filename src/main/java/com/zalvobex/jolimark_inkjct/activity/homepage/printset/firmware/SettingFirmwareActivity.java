/*
 * Drives a firmware-upgrade screen for one printer, picked by the serial passed as the "sn" extra.
 * Setup builds the confirmation dialog and asks the presenter to search for the device. The
 * presenter then calls back through the view methods to report a missing device, a failed or
 * finished connection, the printer's version, whether a newer build exists, and upgrade progress.
 * A press on the firmware row checks for a newer version. Confirming the dialog starts the upgrade
 * and swaps the page to the progress area, and a Handler moves the bar between the printer's stage
 * reports and closes the page at the end.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.CodeActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.view.seek.NumberProgressBar;

import app.popup.HintDialog;
import app.util.SystemUtils;

public class SettingFirmwareActivity extends PresenterActivity<SettingFirmwarePresenter> implements SettingFirmwareView {
    private TextView aboutVersionText; //关于
    private TextView currentVersionText; //当前版本
    private TextView updateStateText;
    private LinearLayout progressLayout; //进度区域
    private HintDialog dialog;
    private NumberProgressBar progressBar;
    private RelativeLayout firmwareLayout;
    /**
     * True once the version check reports nothing newer; a press on the firmware row then only
     * shows a toast instead of checking again.
     */
    private boolean hasLatestVersion = false;

    @Override
    public void showNewVersion(String str) {
        // An empty string means no newer build. The presenter also passes it when the check's
        // reply cannot be parsed or lists nothing, so such failures read as up to date.
        if (TextUtils.isEmpty(str)) {
            hasLatestVersion = true;
            currentVersionText.setText("当前已经是最新版本");
            currentVersionText.setTextColor(ContextCompat.getColor(this, R.color.line_color));
        } else {
            hasLatestVersion = false;
            currentVersionText.setText("新版本:V" + str);
            currentVersionText.setTextColor(ContextCompat.getColor(this, R.color.sys_red));

            // The confirmation dialog pops up only for a real new version, and never a second time
            // while it is already open.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void showUpgradeError() {
        SystemUtils.showToast(this, "打印机升级出现错误");
        // Any non-zero status on an upgrade reply lands here and ends the page.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_firmware;
    }

    @Override
    protected void initView() {
        // The activity is registered as the dialog's key, confirm and cancel listener, so onKey
        // below closes the page on a dialog key event.
        dialog = new HintDialog(this);
        dialog.setOnKeyListener(this);
        dialog.setOnConfirmClickListener(this);
        dialog.setOnCancelClickListener(this);
        dialog.setTitleText("是否升级打印机固件？");
        ((TextView) dialog.getDialog().findViewById(R.id.tv_text)).setTextColor(ContextCompat.getColor(this, R.color.sys_red));
        dialog.setHintText("提示");

        // The search is keyed by the serial from the "sn" extra; everything else on the page
        // follows from the presenter's callbacks.
        getPresenter().searchDevice(getIntent().getStringExtra("sn"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        firmwareLayout = findViewById(R.id.setting_firmware);
        progressLayout = findViewById(R.id.lin_progress);
        aboutVersionText = findViewById(R.id.tv_about_ver);
        currentVersionText = findViewById(R.id.tv_cur_ver);
        progressBar = findViewById(R.id.numberbar1);
        updateStateText = findViewById(R.id.tv_update_state);

        // The progress area stays hidden until an upgrade starts, when showProgress swaps it in.
        progressLayout.setVisibility(View.GONE);

    }

    @Override
    protected SettingFirmwarePresenter createPresenter() {
        return new SettingFirmwarePresenter(this);
    }


    // 73 fills the bar and closes the page; 74 advances the bar by one step each second up to 70
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 73 is sent two seconds after the final stage report; adding the bar's max
            // fills the bar from any point before the page closes.
            if (msg.what == 73) {
                progressBar.incrementProgressBy(progressBar.getMax());
                finish();
            } else {
                // Stage 1 sets the bar to 1 and sends the first 74, so ticks carry it 2, 3 and on
                // up to 70, about once a second, and then stop. A tick still queued after stage 2
                // moves 80 to 81 and schedules nothing more.
                progressBar.incrementProgressBy(1);
                if (progressBar.getProgress() < 70) {
                    handler.sendEmptyMessageDelayed(74, 1000);
                }
            }

        }
    };

    public void showProgress() {

        // Hides the firmware row and the version line while progress shows; nothing on this page
        // shows them again.
        progressLayout.setVisibility(View.VISIBLE);
        firmwareLayout.setVisibility(View.GONE);
        aboutVersionText.setVisibility(View.GONE);
    }

    @Override
    public void openCodeActivity(SBInfo info) {
        Intent intent = new Intent(this, CodeActivity.class);
        intent.putExtra("data", info);
        // Request code 1 is matched in onActivityResult, where OK resends the init requests and
        // cancel closes the page.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDeviceNotFound(int result) {
        // Only -1, the value sent when the search ends without a match, closes the page.
        if (result == -1) {
            SystemUtils.showToast(this, "无法扫描到该设备,请检查是否在同一网络");
            finish();
        }
    }

    @Override
    public void onConnectResult(int result) {
        // 0 means the TCP link failed. Any other value means the printer answered, so the version
        // and status requests can go out.
        if (result == 0) {
            SystemUtils.showToast(this, "本地连接失败，请检查手机与设备是否在同一网络");
            finish();
        } else {
            getPresenter().requestInit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getPresenter().requestInit();
            } else if (resultCode == RESULT_CANCELED) {
                SystemUtils.showToast(this, "本地连接失败");
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_firmware:
                if (!hasLatestVersion) {
                    // The serial from the intent is sent as the terminal code with the version
                    // check.
                    getPresenter().checkVersion(getIntent().getStringExtra("sn"));
                } else {
                    SystemUtils.showToast(this, "当前已经是最新版本");
                }
                break;
            case R.id.bt_cancel:
                dialog.dismiss();
                break;
            case R.id.bt_confirm:
                // The upgrade command uses the file path from the last successful version check.
                // It is sent before the dialog closes and the page swaps to the progress area.
                getPresenter().upgrade();
                dialog.dismiss();
                showProgress();
                break;
            default:
                super.onClick(v);
        }
    }


    @Override
    protected void onDestroy() {
        // Drops pending 73 and 74 messages so a delayed tick cannot touch the bar or finish the
        // page after destruction, then stops any running search.
        handler.removeCallbacksAndMessages(null);
        getPresenter().stopSearch();
        super.onDestroy();
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode,
                         final KeyEvent event) {
        // Any key event routed to the confirmation dialog closes the whole page, whatever the base
        // handler returned.
        final boolean handled = super.onKey(dialog, keyCode, event);
        finish();
        return handled;
    }


    @Override
    public void onUpgradeProgress(int percent) {
        // Stages 0 to 3 map to fixed bar positions of 0, 1, 80 and 99; other values are ignored.
        if (percent == 0) {
            progressBar.setProgress(0);
            updateStateText.setText("开始升级");
        } else if (percent == 1) {
            progressBar.setProgress(1);
            updateStateText.setText("正在下载升级包...");
            // Removing queued 74s first keeps a repeated stage 1 from running two tickers at once.
            handler.removeMessages(74);
            handler.sendEmptyMessage(74);
        } else if (percent == 2) {
            progressBar.setProgress(80);
            updateStateText.setText("解析校验升级包...");
        } else if (percent == 3) {
            progressBar.setProgress(99);
            updateStateText.setText("升级完成，即将重启...");
            handler.sendEmptyMessageDelayed(73, 2000);
            // The TCP link is closed right away because the printer restarts; the page itself
            // closes when 73 fires.
            getPresenter().closeTcp();
        }
    }

    @Override
    public void onUpgradeDone() {
        // Reached from a status reply with state 100, independent of the confirm button, so it
        // shows the progress area and closes the dialog itself.
        showProgress();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // Starts the ticker only if no stage report has moved the bar yet.
        if(progressBar.getProgress() == 0){
            handler.removeMessages(74);
            handler.sendEmptyMessage(74);
        }
    }

    @Override
    public void showPrinterVersion(String version) {
        aboutVersionText.setText("当前打印机版本:V" + version);
        // Puts the bare version on the status line until a version check overwrites it.
        currentVersionText.setText(version);
    }
}
