/*
 * Guides the ink charge step and is the first page when SetGuideActivity gets type 1. Opening the
 * page connects through TimerPresenter. Replies arrive in showTime, which reads the device state
 * from its month argument, and in onStatus, where 100 means a packet was accepted. The button
 * label works as a state machine: confirm sends the start packet, next reconnects to read the
 * state again, and cancel leaves. step records whether charging was requested; it decides what
 * back does and whether a successful send starts the timer.
 */
package com.zalvobex.jolimark_inkjct.activity.init.blueset;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.seek.ProgressView;

import app.util.PrinterMessages;
import app.util.SystemUtils;

public class InkChargeFragment extends PresenterFragment<TimerPresenter> implements TimerView {

    private Button nextButton;
    /**
     * Stays 1 until charging is requested or seen running, then becomes 2.
     */
    private int step = 1;
    private ProgressView progressView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_dm;
    }

    @Override
    protected void initData() {
        getPresenter().connect();
        showLoading();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // 返回按钮
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);

        TextView tvHint = view.findViewById(R.id.tv_hint);

        // The hint states a nine-minute run, which matches the 9 * 60 * 1000 ms fallback in
        // showTime.
        Spanned spanned = Html.fromHtml("导墨需要约<font color='red' size='20'>9</font>分钟，不要打断哦！");
        tvHint.setText(spanned);
        progressView = view.findViewById(R.id.progress);
    }

    @Override
    protected TimerPresenter createPresenter() {
        return new TimerPresenter(getContext());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // With the cancel label neither inner branch returns, so the click falls through to
        // handleBack.
        if (viewId == R.id.bt_next) {
            // Compares the visible label with string resources, so the label set in showTime and
            // onStatus chooses the action.
            if (nextButton.getText().toString().equals(getString(R.string.confirm))) {
                step = 2;
                getPresenter().sendPacket(3, 2);
                return;
            } else if (nextButton.getText().toString().equals(getString(R.string.next))) {
                getPresenter().connect();
                return;
            }
        } else if (viewId == R.id.ib_back) {
            // Back before charging starts sends packet (3, 3) first; once step is 2 it just
            // leaves.
            if (step == 1) {
                getPresenter().sendPacket(3, 3);
            }
        } else {
            return;
        }

        ((SetGuideActivity) getActivity()).handleBack();
    }

    @Override
    public void showTime(int year, int month, int day) {

        dismissLoading();

        // The month argument carries the device state code.
        int deviceStates = month;

        // 17 is shown as charging in progress, so step becomes 2 and the progress bar resumes. For
        // example, if getTimeDm() is 120000 ms ahead of now the bar runs for 120000 ms; at 2000 ms
        // or less it restarts at 540000 ms.
        if (deviceStates == 17) {
            step = 2;
            SystemUtils.showToast(getContext(), "正在导墨，请勿执行其他操作");

            long millisUntilFinished = getPresenter().getTimeDm() - System.currentTimeMillis();

            if (millisUntilFinished > 2 * 1000) {
                progressView.setProgressTime(millisUntilFinished);
            } else {
                progressView.setProgressTime(9 * 60 * 1000);
            }
            nextButton.setText(R.string.next);
        } else if (deviceStates == 0 && nextButton.getText().toString().equals(getString(R.string.next))) {
            ((SetGuideActivity) getActivity()).finishGuide();
        } else if (deviceStates == 0 || deviceStates == 0x0e) {
            // Reached for state 0 without the next label, or for 0x0e. It sends packet (3, 1) and
            // offers confirm. State 0 with next already showing finishes the guide instead.
            step = 1;
            getPresenter().sendPacket(3, 1);
            nextButton.setText(R.string.confirm);
        } else {
            // Any other state shows its message and turns the button into cancel.
            nextButton.setText(R.string.cancel);
            SystemUtils.showToast(getContext(), PrinterMessages.getDeviceStatusMessage(deviceStates));
        }
    }

    @Override
    public void onStatus(int status) {
        dismissLoading();
        if (status == 100) {
            // Only a send made after confirm starts the timer and reports RESULT_OK to the host;
            // other successes change nothing.
            if (step == 2) {
                getPresenter().setTimeDm(System.currentTimeMillis());
                progressView.startAnimation();
                nextButton.setText(R.string.next);
                getActivity().setResult(android.app.Activity.RESULT_OK);
            }
        } else {
            SystemUtils.showToast(getContext(), "指令发送失败");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the progress animation before the parent's onDestroyView runs.
        progressView.stopAnimation();
        super.onDestroyView();
    }
}
