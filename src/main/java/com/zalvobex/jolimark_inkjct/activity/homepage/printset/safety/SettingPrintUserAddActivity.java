/*
 * A form that adds a user to the printer given by the "sn" extra, taking a phone number or email
 * and a note. It shares UserListView with the list screen. Here onUserRemoved reports the result
 * of addUser: it sets RESULT_OK and finishes, which makes the list screen reload for request 1.
 * onUserListLoaded has no work on this screen.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.UserListPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.UserListView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

///添加用户
public class SettingPrintUserAddActivity extends PresenterActivity<UserListPresenter> implements UserListView {
    private EditText phoneEdit;
    private EditText noteEdit;

    @Override
    public void onUserListLoaded() {

    }

    @Override
    public void onUserRemoved(int result) {
        // Shows the success toast for whatever result value it receives.
        SystemUtils.showToast(this, "用户添加成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_user_add;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneEdit = findViewById(R.id.et_phone);
        noteEdit = findViewById(R.id.et_note);
    }

    @Override
    protected UserListPresenter createPresenter() {
        return new UserListPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou:
                // Not trimmed, so surrounding spaces reach the format checks and addUser as typed.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    SystemUtils.showToast(this, "手机号或者邮箱不能为空");
                    phoneEdit.requestFocus();
                    return;
                }
                // Rejected only when the input fails both format checks; passing either one is
                // enough.
                if (!SystemUtils.isMatchingAnyFormat(phone) && !SystemUtils.isMatchingFormat(phone)) {
                    SystemUtils.showToast(this, "手机号或者邮箱不正确");
                    phoneEdit.requestFocus();
                    // Moves the cursor to the end so the user can correct the input.
                    phoneEdit.setSelection(phoneEdit.length());
                    return;
                }
                String note = noteEdit.getText().toString();
                // The note is required, and the empty check runs only after the phone or email has
                // passed.
                if (TextUtils.isEmpty(note)) {
                    SystemUtils.showToast(this, "备注不能为空，请添加备注");
                    return;
                }
                getPresenter().addUser(phone, note, getIntent().getStringExtra("sn"));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

}
