/*
 * Collects a new label's name, width, height and corner radius from four text fields. Plus and
 * minus buttons step each number, and submitLable validates the values and passes a LableInfo to
 * the presenter's addLabel. On a successful onLoadResult, the returned JSON is parsed into a
 * LableInfo and handed to EditLableActivity under "e_lable". goMainForLocal shows a toast, reopens
 * MainActivity with the stack cleared and closes this screen. The inputs are bound in initData, so
 * onClick and submitLable rely on it having run.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LabelPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.LableListView;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

public class CreateLableActivity extends PresenterActivity<LabelPresenter> implements LableListView {

    /**
     * Looked up in initData and null before it runs.
     */
    private EditText nameInput, widthInput, heightInput, filletInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_elable_create;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nameInput = findViewById(R.id.et_name);
        widthInput = findViewById(R.id.et_width);
        heightInput = findViewById(R.id.et_height);
        filletInput = findViewById(R.id.et_fillet);
    }

    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(this);
    }

    @Override
    public void goMainForLocal() {
        SystemUtils.showToast(this, "登录异常,请重新启动应用");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 20);
        SystemUtils.openActivityClearTop(this, MainActivity.class, bundle);
        finish();
    }

    @Override
    public boolean onLoadResult(int type, String data, boolean isOk) {
        if (isOk) {
            presenter.setUpdated(2, true);

            // The parsed object goes in as a Parcelable under "e_lable", the key EditLableActivity
            // reads in initView.
            LableInfo item = YMApp.gson.fromJson(data, LableInfo.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("e_lable", item);
            SystemUtils.openActivity(this, EditLableActivity.class, bundle);
        }
        // Returns isOk unchanged, so a failed result opens nothing here.
        return isOk;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_w_jian:
                // Width decrement floors at 1: "5" becomes 4, while "1" or anything lower becomes
                // 1.
                int w = SystemUtils.parseIntSafe(widthInput.getText().toString());
                if (w <= 1) w = 1;
                else w = w - 1;
                widthInput.setText(String.valueOf(w));
                break;
            case R.id.ib_w_jia:
                w = SystemUtils.parseIntSafe(widthInput.getText().toString());
                w = w + 1;
                // Increment then cap at 110: "110" gives 111, which is clamped back to 110.
                if (w > 110) w = 110;
                widthInput.setText(String.valueOf(w));
                break;
            case R.id.ib_h_jian:
                w = SystemUtils.parseIntSafe(heightInput.getText().toString());
                // Height decrement stops at 15: "16" becomes 15, and "15" or lower becomes 15.
                if (w <= 15) w = 15;
                else w = w - 1;
                heightInput.setText(String.valueOf(w));
                break;
            case R.id.ib_h_jia:
                w = SystemUtils.parseIntSafe(heightInput.getText().toString());
                w = w + 1;
                // Raises the incremented value to at least 15: "3" becomes 15 rather than 4, and
                // "20" becomes 21.
                if (w < 15) w = 15;
                heightInput.setText(String.valueOf(w));
                break;
            case R.id.ib_f_jian:
                w = SystemUtils.parseIntSafe(filletInput.getText().toString());
                // Radius never steps below 0: "0" stays 0, "4" becomes 3.
                if (w <= 0) w = 0;
                else w = w - 1;
                filletInput.setText(String.valueOf(w));
                break;
            case R.id.ib_f_jia:
                w = SystemUtils.parseIntSafe(filletInput.getText().toString());
                w = w + 1;
                filletInput.setText(String.valueOf(w));
                break;
            case R.id.bt_ok:
                submitLable();
                break;
            default:
                // Any other id falls through to the base class click handling.
                super.onClick(v);
        }
    }

    /**
     * Checks name, width, height and radius in that order. The first failing check shows a toast
     * and returns before any LableInfo is built. Width must be 1 to 110, so 0 and 120 are both
     * rejected.
     */
    private void submitLable() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            SystemUtils.showToast(this, "请输入标签名称");
            return;
        }
        int w = SystemUtils.parseIntSafe(widthInput.getText().toString());
        if (w <= 0) {
            SystemUtils.showToast(this, "标签宽度不正确");
            return;
        } else if (w > 110) {
            SystemUtils.showToast(this, "标签宽度不能超过110毫米");
            return;
        }
        int h = SystemUtils.parseIntSafe(heightInput.getText().toString());
        // Height must be at least 15.
        if (h < 15) {
            SystemUtils.showToast(this, "标签高度不能小于15毫米");
            return;
        }
        int f = SystemUtils.parseIntSafe(filletInput.getText().toString());
        if (f < 0) {
            SystemUtils.showToast(this, "圆角不正确");
            return;
        }

        LableInfo item = new LableInfo();
        item.setName(name);
        item.setWidth(w);
        item.setHeight(h);
        item.setRadius(f);

        // The LableInfo carries only name, width, height and radius; no id is set here.
        getPresenter().addLabel(item);
    }

}
