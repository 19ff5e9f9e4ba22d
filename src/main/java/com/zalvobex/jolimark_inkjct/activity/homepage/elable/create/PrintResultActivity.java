/*
 * Shows the outcome of a submitted print job and polls for its final state. The first PrintResult
 * comes from the Intent. While the job is unfinished, a delayed handler message calls fetchOrder,
 * and each reply with id 12 updates the screen; status 1 also schedules the next poll 5 seconds
 * later. Leaving through back or any click clears pending messages and returns to
 * ELableMainActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.ELableMainActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.PrintResult;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

public class PrintResultActivity extends PresenterActivity<LabelPresenter> implements LableListView {

    private ImageView stateImage;
    private TextView resultText;
    private TextView infoText;

    /**
     * Message 0 triggers a poll. It is posted with a 5000 ms delay and cleared in onBackPressed
     * and onDestroy, so no fetch runs after leaving.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                getPresenter().fetchOrder(orderId);
            }
            return true;
        }
    });
    String orderId; //订单号

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_result;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        PrintResult data = intent.getParcelableExtra("e_data");
        orderId = data.orderId;
        // Status 2 gets the error icon and any other value the success icon. Any nonzero status, 2
        // included, starts polling, while 0 means the job is done.
        stateImage.setImageResource(data.status == 2 ? R.drawable.icon_e_error : R.drawable.icon_e_success);
        resultText.setText(data.message);
        infoText.setText("结果查询中...");
        if (data.status != 0) {
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        stateImage = findViewById(R.id.iv_state);
        resultText = findViewById(R.id.tv_result);
        infoText = findViewById(R.id.tv_info);
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(this);
    }

    @Override
    public boolean onLoadResult(int id, String result, boolean isSuccess) {
        // Status 0 is final success, 1 keeps polling, and any other value is final failure with
        // the server message shown. A body that fails to parse returns false and schedules no
        // further poll.
        if (id == 12) {
            try {
                PrintResult printResult = YMApp.gson.fromJson(result, PrintResult.class);
                if (printResult.status == 0) {
                    resultText.setText("打印成功");
                    infoText.setText("打印完成");
                    stateImage.setImageResource(R.drawable.icon_e_success);
                } else if (printResult.status == 1) {
                    resultText.setText("等待打印");
                    infoText.setText("结果查询中...");
                    stateImage.setImageResource(R.drawable.icon_e_success);
                    handler.sendEmptyMessageDelayed(0, 5000);
                } else {
                    resultText.setText("打印失败");
                    infoText.setText(printResult.message);
                    stateImage.setImageResource(R.drawable.icon_e_error);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return isSuccess;
    }

    @Override
    public void onClick(View v) {
        // Every click, whatever its id, behaves like back.
        switch (v.getId()) {
            default:
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Pending polls are dropped before navigating. Then the main screen is brought forward
        // with clear-top and this activity finishes.
        handler.removeCallbacksAndMessages(null);
        SystemUtils.openActivityClearTop(this, ELableMainActivity.class, null);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
