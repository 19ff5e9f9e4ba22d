/*
 * Collects free-text feedback, capped at 200 characters by the inner length filter, and sends it
 * through the presenter. On submit the text is trimmed and checked. Non-empty text goes to the
 * presenter together with the user's phone and version name. The presenter then calls back
 * onActionResult, which shows a success toast and closes the screen.
 */
package com.zalvobex.jolimark_inkjct.activity.my;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.ELableFragmentPresenter;
import com.zalvobex.jolimark_inkjct.activity.my.mvp.MyView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

/**
 * 用户反馈界面
 */
public class FeedBackActivity extends PresenterActivity<ELableFragmentPresenter> implements MyView{

    private EditText et_content;

    @Override
    public void onVersionCheck(String url) {

    }

    @Override
    public void onDownloadProgress(int what, long progress, long max) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        et_content = findViewById(R.id.et_content);
        // The filter keeps at most 200 characters, and shows a toast whenever typed or pasted text
        // gets cut.
        et_content.setFilters(new InputFilter[]{new InputLengthFilter(200)});
    }

    @Override
    protected ELableFragmentPresenter createPresenter() {
        return new ELableFragmentPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_submit:
                // Trimming first means input made only of spaces or line breaks counts as empty
                // and is rejected with a prompt.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    SystemUtils.showToast(this,"给点意见吧");
                }else {
                    String tel = SystemUtils.getTel(this);
                    String version = SystemUtils.getVersionName(this);
                    // The second argument joins the phone number and the version name with a
                    // hyphen into one string.
                    getPresenter().submitFeedback(content,tel+"-"+version);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * The action code is ignored, so any result the presenter reports closes the screen.
     */
    @Override
    public void onActionResult(int action) {
        SystemUtils.showToast(this,"意见反馈成功");
        finish();
    }

    class InputLengthFilter implements InputFilter {
        private int mMax;

        public InputLengthFilter(int max) {
            this.mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
            // keep is how many new characters still fit once the replaced range is removed. For
            // example, mMax 200, dest 191 long and a 15-character paste replacing nothing give
            // keep 9, so only the first 9 go in.
            int keep = mMax - (dest.length() - (dend - dstart));

            // The toast fires whenever anything is cut, including the case where nothing fits at
            // all.
            if (keep < end - start) {
                SystemUtils.showToast(FeedBackActivity.this,"不能超过200字");
            }
            // Per the InputFilter contract, returning "" drops all of the new text, returning null
            // accepts the source unchanged, and a subsequence accepts only that part.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }
}
