/*
 * Edits the shape element that LableAttrFragment reports as selected: corner radius, border width,
 * fill and border style. initView must run before initData, which casts the selection to
 * ShapeView, builds the fill and style popups, and loads the current values through showInfo. The
 * two number fields push every change to shapeView through text watchers. The four stepper buttons
 * only rewrite those fields, so their values also reach the view through the watchers.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoiceAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoosePopup;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.ShapeView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class ShapeAttrFragment extends PresenterFragment<BasePresenter2>  implements BaseView, EBaseView.OnUpdateListener {

    @Override
    protected int getLayoutId() {
        return R.layout.attr_shape;
    }

    private LableAttrFragment createFragment;

    private ShapeView shapeView;
    private EditText filletEdit;
    private EditText lineWidthEdit;
    private TextView fillTypeText;
    private TextView lineStyleText;

    private ChoosePopup fillTypePopup;
    private ChoosePopup lineStylePopup;

    /**
     * One scratch value shared by all four steppers. Each click reloads it from the field it
     * targets, so no value carries over between fields.
     */
    private int value = 0;

    @Override
    protected void initData() {
        shapeView = (ShapeView) createFragment.getSelectedView();
        shapeView.setOnUpdateListener(this);
        // The fill choices are two fixed labels, not a resource array. showInfo uses the same two
        // literals to show the current state.
        fillTypePopup = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 200.0F), new String[] {"无", "实心"},new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only position 1 means filled; position 0 clears the fill.
                shapeView.setFill(position == 1);
                fillTypeText.setText(fillTypePopup.getItem(position));
                fillTypePopup.dismiss();
            }
        });
        lineStylePopup = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 200.0F), getResources().getStringArray(R.array.lineStyle), new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 maps to style 0 and any other position to 1, the same mapping as the
                // line panel.
                shapeView.setLineStyle(position == 0 ? 0 : 1);
                lineStyleText.setText(lineStylePopup.getItem(position));
                lineStylePopup.dismiss();
            }
        });
        // The setText calls in showInfo fire both watchers, so setLineSize and setRound receive
        // the loaded values again.
        showInfo(shapeView.createViewInfo(shapeView.getViewType()));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        createFragment = (LableAttrFragment) getParentFragment();
        view.findViewById(R.id.ib_align_left).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_right).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_top).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_bottom).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_ch).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_cv).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_f_jian).setOnClickListener(this);
        view.findViewById(R.id.ib_f_jia).setOnClickListener(this);
        view.findViewById(R.id.ib_w_jian).setOnClickListener(this);
        view.findViewById(R.id.ib_w_jia).setOnClickListener(this);
        filletEdit = view.findViewById(R.id.et_fillet);
        filletEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, typed or from a stepper, is sent to the view as the corner radius.
                // No lower bound applies on this path.
                shapeView.setRound(SystemUtils.parseIntSafe(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lineWidthEdit = view.findViewById(R.id.et_line_width);
        lineWidthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is sent as the border width. The floor of 1 exists only in the
                // minus button.
                shapeView.setLineSize(SystemUtils.parseIntSafe(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fillTypeText = view.findViewById(R.id.tv_choose_fill_type);
        fillTypeText.setOnClickListener(this);
        lineStyleText = view.findViewById(R.id.tv_choose_line_style);
        lineStyleText.setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    public void showInfo(ViewInfo viewInfo) {
        lineWidthEdit.setText(String.valueOf(viewInfo.line_size));
        filletEdit.setText(String.valueOf(viewInfo.fillet));
        // A fill_type of 1 shows the second label; every other value shows the first.
        fillTypeText.setText(viewInfo.fill_type == 1 ? "实心" : "无");
        // A line_style of 0 shows the first style entry; any other value shows the second.
        lineStyleText.setText(viewInfo.line_style == 0 ? lineStylePopup.getItem(0) : lineStylePopup.getItem(1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_f_jia:
                value = SystemUtils.parseIntSafe(filletEdit.getText().toString());
                // There is no upper bound on the radius.
                ++value;
                filletEdit.setText(String.valueOf(value));
                break;
            case R.id.ib_f_jian:
                value = SystemUtils.parseIntSafe(filletEdit.getText().toString());
                --value;
                // The radius floor is 0. Example: "0" minus gives -1, which is raised back to 0.
                if (value < 0) value = 0;
                filletEdit.setText(String.valueOf(value));
                break;
            case R.id.ib_w_jia:
                value = SystemUtils.parseIntSafe(lineWidthEdit.getText().toString());
                ++value;
                lineWidthEdit.setText(String.valueOf(value));
                break;
            case R.id.ib_w_jian:
                value = SystemUtils.parseIntSafe(lineWidthEdit.getText().toString());
                --value;
                // The width floor is 1. Example: "1" minus gives 0, which is raised to 1, while
                // "5" minus gives 4.
                if (value < 1) value = 1;
                lineWidthEdit.setText(String.valueOf(value));
                break;
            case R.id.tv_choose_fill_type:
                // Each label toggles its popup: a second tap closes it instead of reopening it.
                if (fillTypePopup.isShowing()) {
                    fillTypePopup.dismiss();
                } else {
                    fillTypePopup.showBelow(v);
                }
                break;
            case R.id.tv_choose_line_style:
                if (lineStylePopup.isShowing()) {
                    lineStylePopup.dismiss();
                } else {
                    lineStylePopup.showBelow(v);
                }
                break;
            default:
                break;
        }
    }
}
