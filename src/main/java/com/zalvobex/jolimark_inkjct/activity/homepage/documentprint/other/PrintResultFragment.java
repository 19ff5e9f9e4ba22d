/*
 * Shows the outcome of a print send. For type 0 it also polls the task's print status every five
 * seconds; for any other type it shows the failure text passed in. Each poll is a delayed message
 * 0 that calls queryPrintStatus, and showFtpResult posts the next one only while the result code
 * is "0". Any other reply or an unparsable one therefore ends polling. Pending messages are
 * removed on destroy and on both back buttons, so no query fires after leaving.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.TaskPrintResult;
import app.util.SystemUtils;

public class PrintResultFragment extends PresenterFragment<FileUploadPresenter> implements FtpView {

    /**
     * Holds the task id only in the success case; it is the key each poll queries.
     */
    private String taskId = "";
    private TextView statusHint;

    // 定时查询打印状态
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (getPresenter() != null) {
                    getPresenter().queryPrintStatus(taskId);
                }
            }
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_result;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_back).setOnClickListener(this);
        // Type 0 is success and anything else is failure; the same "data" argument holds a task id
        // or an error message depending on it.
        int type = getArguments().getInt("type");
        ImageView stateImg = view.findViewById(R.id.iv_state);
        TextView resultTitle = view.findViewById(R.id.tv_title);
        statusHint = view.findViewById(R.id.tv_hint);
        if (type == 0) {
            stateImg.setImageResource(R.drawable.icon_result_ok);
            resultTitle.setText("发送成功");
            statusHint.setText("任务已发送，等待打印中...");
            taskId = getArguments().getString("data");
            // First poll five seconds after the screen appears.
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            stateImg.setImageResource(R.drawable.icon_result_error);
            resultTitle.setText("发送失败");
            String hintMsg = getArguments().getString("data");
            statusHint.setText(hintMsg);
        }
    }

    /**
     * The second argument is stored as "data" and may be a message rather than an id when type is
     * not 0.
     */
    public static PrintResultFragment newInstance(int type, String taskId) {
        PrintResultFragment resultFragment = new PrintResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("data", taskId);
        resultFragment.setArguments(args);
        return resultFragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getActivity());
    }

    @Override
    public void onDestroy() {
        // Drops pending polls so no query runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void showProgress(int step) {

    }

    @Override
    public void showFtpResult(int oprType, String returnData) {
        TaskPrintResult printResult = YMApp.gson.fromJson(returnData, TaskPrintResult.class);
        if (printResult == null) {
            return;
        }
        if (printResult.getReturn_code() == 0) {
            // Only the first entry of return_data is read.
            TaskPrintResult.ReturnDataBean dataBean = printResult.getReturn_data().get(0);
            // Result code "0" (a string) means still printing, so the next poll is scheduled; any
            // other code shows its message and polling stops.
            if ("0".equals(dataBean.getResult_code())) {
                statusHint.setText("任务已发送，打印中...");
                handler.sendEmptyMessageDelayed(0, 5000);
            } else {
                statusHint.setText(dataBean.getResult_msg());
            }
        } else {
            // A nonzero return code shows return_msg and schedules no further poll.
            statusHint.setText(printResult.getReturn_msg());
        }
    }

    @Override
    public void showErrorCode(int code) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Polls are cancelled before leaving; MainActivity is then brought up with
                // clear-top and this activity finished.
                handler.removeCallbacksAndMessages(null);
                SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, null);
                getActivity().finish();
                break;
            case R.id.ib_back:
                handler.removeCallbacksAndMessages(null);
                // The header back button stops polling and returns through the host activity's own
                // back handling.
                NeedlePrintActivity printActivity = (NeedlePrintActivity) getActivity();
                printActivity.goBack();
                break;
        }
    }

}
