/*
 * Edits the line element that LableAttrFragment reports as selected. initView must run before
 * initData, because initData reads createFragment and, through showInfo, writes to widgets that
 * initView looks up. initData casts the selection to LineView, builds the style popup and loads
 * the view's current ViewInfo into the widgets. After that, edits go one way: the width field's
 * watcher pushes each change to lineView, the +/- buttons only rewrite that field, and the style
 * popup sets the style directly.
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
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.LineView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class LineAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {


    @Override
    protected int getLayoutId() {
        return R.layout.attr_line;
    }

    private LableAttrFragment createFragment;

    private EditText lineWidthEdit;
    private TextView lineStyleText;
    private ChoosePopup lineStylePopup;
    private LineView lineView;

    /**
     * Scratch value for the +/- buttons. Each click rebuilds it from the field's text, so a width
     * typed by hand is the starting point.
     */
    private int lineWidth = 0;

    @Override
    protected void initData() {
        lineView = (LineView) createFragment.getSelectedView();
        // With no selected view the method stops here, leaving the popup, the update listener and
        // the initial showInfo unset.
        if (lineView == null) return;
        lineView.setOnUpdateListener(this);
        // The popup is 200dp wide, converted to pixels, and lists R.array.lineStyle.
        lineStylePopup = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 200.0F), getResources().getStringArray(R.array.lineStyle), new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only position 0 maps to style 0. Every other position maps to 1, so a third
                // entry at position 2 would also give 1.
                lineView.setLineStyle(position == 0 ? 0 : 1);
                lineStyleText.setText(lineStylePopup.getItem(position));
                lineStylePopup.dismiss();
            }
        });
        // showInfo's setText on the width field fires the watcher attached in initView, so loading
        // the info writes line_size straight back into the view.
        showInfo(lineView.createViewInfo(lineView.getViewType()));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getParentFragment() must return a LableAttrFragment or this cast throws.
        createFragment = (LableAttrFragment) getParentFragment();
        view.findViewById(R.id.ib_align_left).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_right).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_top).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_bottom).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_ch).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_cv).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_w_jian).setOnClickListener(this);
        view.findViewById(R.id.ib_w_jia).setOnClickListener(this);
        lineWidthEdit = view.findViewById(R.id.et_line_width);
        lineWidthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including setText from showInfo and from the +/- buttons,
                // so those paths reach setLineSize through here. No minimum is enforced on this
                // path.
                lineView.setLineSize(SystemUtils.parseIntSafe(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lineStyleText = view.findViewById(R.id.tv_choose_line_style);
        lineStyleText.setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    public void showInfo(ViewInfo viewInfo) {
        lineWidthEdit.setText(String.valueOf(viewInfo.line_size));
        // A line_style of 0 shows the first popup entry; any other value shows the second.
        lineStyleText.setText(viewInfo.line_style == 0 ? lineStylePopup.getItem(0) : lineStylePopup.getItem(1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_w_jian:
                // Example: a field reading "3" becomes 2. A field reading "1" becomes 0 and is
                // raised to 1, so the minus button never produces a width below 1.
                lineWidth = SystemUtils.parseIntSafe(lineWidthEdit.getText().toString());
                --lineWidth;
                if (lineWidth < 1) lineWidth = 1;
                lineWidthEdit.setText(String.valueOf(lineWidth));
                break;
            case R.id.ib_w_jia:
                lineWidth = SystemUtils.parseIntSafe(lineWidthEdit.getText().toString());
                // There is no upper bound; the new text reaches the view through the watcher.
                ++lineWidth;
                lineWidthEdit.setText(String.valueOf(lineWidth));
                break;
            case R.id.tv_choose_line_style:
                // Tapping the style label toggles the popup: a second tap closes it instead of
                // reopening it.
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
