/*
 * Lets the user edit a label's name, width, height and corner radius in four text fields, with
 * plus and minus buttons that step each number and an OK button that checks the values and saves
 * them. The fields are filled once from the host activity, as soon as the view exists and the
 * fragment is visible, whichever of onResume or setUserVisibleHint sees that state last. Saving
 * through submit writes the values back into the activity and sends an update through
 * LabelPresenter, whose answer reaches onLoadResult. getLableInfo runs the same checks for an
 * outside caller but only builds and returns the result.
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
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class LabelCreateFragment extends PresenterFragment<LabelPresenter> implements LableListView {

    /**
     * Null until fillFromActivity runs, which casts the host to this type, so the fragment works
     * only inside EditLableActivity.
     */
    private EditLableActivity editActivity;

    private EditText nameEditText;
    private EditText widthEditText;
    private EditText heightEditText;
    private EditText filletEditText;

    /**
     * Scratch value shared by every plus and minus button: each click re-reads its own field into
     * it, adjusts it and writes it back, so nothing carries over between clicks.
     */
    int num;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_lable;
    }

    /**
     * Makes the fragment the click listener for the six step buttons and OK, all handled in
     * onClick, and keeps the four fields for later reads.
     */
    @Override
    protected void initView(View view, Bundle bundle) {
        view.findViewById(R.id.ib_w_jia).setOnClickListener(this);
        view.findViewById(R.id.ib_w_jian).setOnClickListener(this);
        view.findViewById(R.id.ib_h_jia).setOnClickListener(this);
        view.findViewById(R.id.ib_h_jian).setOnClickListener(this);
        view.findViewById(R.id.ib_f_jia).setOnClickListener(this);
        view.findViewById(R.id.ib_f_jian).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);

        nameEditText = view.findViewById(R.id.et_name);
        widthEditText = view.findViewById(R.id.et_width);
        heightEditText = view.findViewById(R.id.et_height);
        filletEditText = view.findViewById(R.id.et_fillet);

    }

    @Override
    protected void initData() {

    }

    /**
     * Checks name, then width (1 to 110), then height (15 or more), then fillet (0 or more), and
     * stops at the first failure with a toast. Only when all pass is the activity updated and an
     * update request sent.
     */
    private void submit() {
        String name = nameEditText.getText().toString();
        if(TextUtils.isEmpty(name)){
            SystemUtils.showLongToast(getContext(), "请输入标签名称");
            return;
        }

        int width = SystemUtils.parseIntSafe(widthEditText.getText().toString());
        if(width <= 0){
            SystemUtils.showLongToast(getContext(), "标签宽度不正确");
            return;
        }
        if(width > 110){
            SystemUtils.showLongToast(getContext(), "标签宽度不能超过110毫米");
            return;
        }

        int height = SystemUtils.parseIntSafe(heightEditText.getText().toString());
        if(height < 15){
            SystemUtils.showLongToast(getContext(), "标签高度不能小于15毫米");
            return;
        }
        int fillet = SystemUtils.parseIntSafe(filletEditText.getText().toString());
        if(fillet < 0){
            SystemUtils.showLongToast(getContext(), "圆角不正确");
            return;
        }
        editActivity.applyLableInfo(width,height,fillet,name);

        LableInfo l = new LableInfo();
        l.setName(name);
        l.setWidth(width);
        l.setHeight(height);
        l.setRadius(fillet);
        l.setId(editActivity.getLable().getId());
        getPresenter().updateLabel(l);
    }

    /**
     * Only a successful result with code 3 shows a toast; any other code, or a failure, is silent,
     * and the success flag is returned unchanged.
     */
    @Override
    public boolean onLoadResult(int code, String msg, boolean success) {
        if(success){
            switch (code){
                // result of a label update
                case 3:
                    SystemUtils.showLongToast(getContext(), "更新成功");
                    break;
            }
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                submit();
                break;
            // Adds one and caps the result at 110, the largest width submit accepts; for example
            // 110 becomes 111 and is cut back to 110.
            case R.id.ib_w_jia:
                num = SystemUtils.parseIntSafe(widthEditText.getText().toString());
                num +=1;
                if(num>110){
                    num=110;
                }
                widthEditText.setText(String.valueOf(num));
                break;
            case R.id.ib_w_jian:
                // Values of 1 or below reset to 1. Otherwise one is subtracted, so 1 stays 1.
                num = SystemUtils.parseIntSafe(widthEditText.getText().toString());
                if(num<=1){
                    num=1;
                }else{
                    num-=1;
                }
                widthEditText.setText(String.valueOf(num));
                break;
            // Adds one, then raises anything under 15 to 15, the smallest height submit accepts;
            // for example 3 becomes 4 and then 15, while 20 becomes 21.
            case R.id.ib_h_jia:
                num = SystemUtils.parseIntSafe(heightEditText.getText().toString());
                num+=1;
                if(num<15){
                    num=15;
                }
                heightEditText.setText(String.valueOf(num));
                break;
            case R.id.ib_h_jian:
                // Values of 15 or below reset to 15. Otherwise one is subtracted, so 15 stays 15.
                num = SystemUtils.parseIntSafe(heightEditText.getText().toString());
                if(num<=15){
                    num =15;
                }else{
                    num-=1;
                }
                heightEditText.setText(String.valueOf(num));
                break;
            // No upper limit applies to the fillet, matching submit, which rejects only negatives.
            case R.id.ib_f_jia:
                num = SystemUtils.parseIntSafe(filletEditText.getText().toString());
                num+=1;
                filletEditText.setText(String.valueOf(num));
                break;
            // Same floor rule as the other minus buttons but at 0: 0 or less becomes 0, and 5
            // becomes 4.
            case R.id.ib_f_jian:
                num = SystemUtils.parseIntSafe(filletEditText.getText().toString());
                if(num<=0){
                    num=0;
                }else{
                    num-=1;
                }
                filletEditText.setText(String.valueOf(num));
                break;
            // Clicks on any other view go to the base class handler.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Together with setUserVisibleHint this covers both orders, since the visibility hint can
     * arrive before or after the view exists; whichever call finds all three inherited flags set
     * right fills the fields, and isDataLoaded stops a second fill.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isViewCreated && isVisibleToUser && !isDataLoaded)
            fillFromActivity();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if(isViewCreated && isVisibleToUser && !isDataLoaded)
            fillFromActivity();
    }

    /**
     * Setting isDataLoaded keeps later calls from overwriting the user's edits. This method also
     * sets editActivity, which submit and getLableInfo rely on.
     */
    private void fillFromActivity() {
        // The values come from the host's lable field, with each number shown as plain decimal
        // text.
        editActivity = (EditLableActivity) getActivity();
        nameEditText.setText(editActivity.lable.getName());
        heightEditText.setText(String.valueOf(editActivity.lable.getHeight()));
        widthEditText.setText(String.valueOf(editActivity.lable.getWidth()));
        filletEditText.setText(String.valueOf(editActivity.lable.getRadius()));
        isDataLoaded=true;

    }

    /**
     * Runs the same four checks as submit, in the same order, but on failure also focuses the bad
     * field, placing the cursor at the end for width and height, and returns null. On success it
     * returns a new LableInfo with the host label's id, without touching the activity or the
     * presenter.
     */
    public LableInfo getLableInfo() {
        String name = nameEditText.getText().toString();
        if(TextUtils.isEmpty(name)){
            SystemUtils.showLongToast(getContext(), "请输入标签名称");
            nameEditText.requestFocus();
            return null;
        }

        int width = SystemUtils.parseIntSafe(widthEditText.getText().toString());
        if(width <= 0){
            SystemUtils.showLongToast(getContext(), "标签宽度不正确");
            widthEditText.requestFocus();
            widthEditText.setSelection(widthEditText.length());
            return null;
        } else if(width > 110){
            SystemUtils.showLongToast(getContext(), "标签宽度不能超过110毫米");
            widthEditText.requestFocus();
            widthEditText.setSelection(widthEditText.length());
            return null;
        }

        int height = SystemUtils.parseIntSafe(heightEditText.getText().toString());
        if(height < 15) {
            SystemUtils.showLongToast(getContext(), "标签高度不能小于15毫米");
            heightEditText.requestFocus();
            heightEditText.setSelection(heightEditText.length());
            return null;
        }
        int fillet = SystemUtils.parseIntSafe(filletEditText.getText().toString());
        if(fillet < 0){
            SystemUtils.showLongToast(getContext(), "圆角不正确");
            return null;
        }

        LableInfo lableInfo = new LableInfo();
        lableInfo.setName(name);
        lableInfo.setWidth(width);
        lableInfo.setHeight(height);
        lableInfo.setRadius(fillet);
        lableInfo.setId(editActivity.getLable().getId());
        return lableInfo;
    }

    /**
     * Builds the presenter that submit uses for updateLabel.
     */
    @Override
    protected LabelPresenter createPresenter() {
        return new LabelPresenter(getContext());
    }

    /**
     * Lets callers tell whether the fields have been filled from the host yet; before that they do
     * not hold the host's values and editActivity is still null.
     */
    public boolean isDataLoaded(){
        return isDataLoaded;
    }

}
