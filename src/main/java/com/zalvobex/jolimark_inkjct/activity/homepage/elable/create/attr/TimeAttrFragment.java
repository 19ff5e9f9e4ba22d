/*
 * Edits the time element selected in the parent LableAttrFragment. initView sends the six
 * alignment buttons to the parent, and sends the format, font name, font size, bold and underline
 * controls to this fragment. initData then takes the selected TimeView, builds three popups and
 * fills the labels from its ViewInfo. Each pick writes directly into the TimeView. initData
 * depends on alignListener and the labels set in initView, so initView must run first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoiceAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoosePopup;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.TimeView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

/**
 * Function describe: 时间属性
 */

public class TimeAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {

    /**
     * Parent fragment, set in initView; it handles the alignment buttons and supplies the element
     * being edited.
     */
    private LableAttrFragment alignListener;

    private TextView timeFormatText, fontNameText, fontSizeText;
    private ChoosePopup timeFormatPicker, fontNamePicker, fontSizePicker;

    /**
     * Set in initData by casting the parent's selection, which throws ClassCastException unless
     * that selection is a TimeView.
     */
    private TimeView timeView;

    @Override
    protected int getLayoutId() {
        return R.layout.attr_time;
    }

    @Override
    protected void initData() {
        timeView = (TimeView) (alignListener.getSelectedView());
        timeView.setOnUpdateListener(this);

        // 日期格式
        String[] serList = getResources().getStringArray(R.array.timeFormat);
        timeFormatPicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), serList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label reads back getPattern() after the set, so it shows what the view kept
                // rather than the raw item text.
                timeView.setPattern(timeFormatPicker.getItem(position));
                timeFormatText.setText(timeView.getPattern());
                timeFormatPicker.dismiss();
            }
        });

        // 字体
        String[] fontNameList = getResources().getStringArray(R.array.fontName);
        fontNamePicker = new ChoosePopup(getContext(), fontNameList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The font name goes into the view's public field, and the label shows the value
                // just stored.
                timeView.fontName = fontNamePicker.getItem(position);
                fontNameText.setText(timeView.fontName);
                fontNamePicker.dismiss();
            }
        });

        String[] fontSizeList = getResources().getStringArray(R.array.fontSize);
        fontSizePicker = new ChoosePopup(getContext(), fontSizeList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The view gets the parsed integer while the label shows the raw item text, unlike
                // showViewInfo, which reads getTextSize.
                timeView.setTextSize(SystemUtils.parseIntSafe(fontSizePicker.getItem(position)));
                fontSizeText.setText(fontSizePicker.getItem(position));
                fontSizePicker.dismiss();
            }
        });

        // 刷新UI
        showViewInfo(timeView.createViewInfo(timeView.getViewType()));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Assumes the parent is a LableAttrFragment; the cast throws otherwise.
        alignListener = ((LableAttrFragment) getParentFragment());
        rootView.findViewById(R.id.ib_align_left).setOnClickListener(alignListener);
        rootView.findViewById(R.id.ib_align_right).setOnClickListener(alignListener);
        rootView.findViewById(R.id.ib_align_top).setOnClickListener(alignListener);
        rootView.findViewById(R.id.ib_align_bottom).setOnClickListener(alignListener);
        rootView.findViewById(R.id.ib_align_ch).setOnClickListener(alignListener);
        rootView.findViewById(R.id.ib_align_cv).setOnClickListener(alignListener);

        // 时间格式
        timeFormatText = rootView.findViewById(R.id.tv_choose_time_format);
        timeFormatText.setOnClickListener(this);

        // 字体名
        fontNameText = rootView.findViewById(R.id.tv_choose_font_name);
        fontNameText.setOnClickListener(this);

        // 字号
        fontSizeText = rootView.findViewById(R.id.tv_choose_font_size);
        fontSizeText.setOnClickListener(this);

        // 加粗 & 下划线
        rootView.findViewById(R.id.ib_bold).setOnClickListener(this);
        rootView.findViewById(R.id.ib_under_line).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    /**
     * Only labels are refreshed: the format comes from viewInfo.code and the font name from
     * viewInfo.font_name. The size is read from the view itself. No edit fields exist here, so
     * nothing is written back into the view.
     */
    public void showViewInfo(ViewInfo viewInfo) {
        // Time format
        timeFormatText.setText(viewInfo.code);
        // Font name
        fontNameText.setText(viewInfo.font_name);
        // Fong size
        fontSizeText.setText(String.valueOf(timeView.getTextSize()));
    }

    @Override
    public void onClick(View view) {
        // Each picker case is a toggle, so a second tap on a label closes its open popup. Bold and
        // underline flip the view's current state rather than a flag kept in this fragment.
        switch (view.getId()) {
            case R.id.tv_choose_time_format:
                if (timeFormatPicker.isShowing()) {
                    timeFormatPicker.dismiss();
                } else {
                    timeFormatPicker.showBelow(view);
                }
                break;
            case R.id.tv_choose_font_name:
                if (fontNamePicker.isShowing()) {
                    fontNamePicker.dismiss();
                } else {
                    fontNamePicker.showBelow(view);
                }
                break;
            case R.id.tv_choose_font_size:
                if (fontSizePicker.isShowing()) {
                    fontSizePicker.dismiss();
                } else {
                    fontSizePicker.showBelow(view);
                }
                break;
            case R.id.ib_bold:
                timeView.setFakeBoldText(!timeView.isBold());
                break;
            case R.id.ib_under_line:
                timeView.setUnderLine(!timeView.isUnderline());
                break;
        }
    }
}
