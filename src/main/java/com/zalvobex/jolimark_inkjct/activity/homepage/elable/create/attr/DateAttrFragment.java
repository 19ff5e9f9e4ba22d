/*
 * Builds the attribute panel for a date element. initView wires the six alignment buttons to the
 * parent LableAttrFragment and the choice labels and style buttons to onClick. initData takes the
 * selected view as a DateView, builds pickers for date pattern, font name and font size, and fills
 * the labels through showViewInfo. Each pick writes at once to dateView and then updates its
 * label. initData depends on createActivity from initView, and showViewInfo depends on the labels
 * found there.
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
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.DateView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class DateAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {


    /**
     * Parent fragment providing the selected view and handling the alignment clicks; it is set in
     * initView.
     */
    private LableAttrFragment createActivity;
    private DateView dateView;

    private TextView dateFormatText;
    private TextView fontNameText;
    private TextView fontSizeText;

    private ChoosePopup dateFormatPicker;
    private ChoosePopup fontNamePicker;
    private ChoosePopup fontSizePicker;


    @Override
    protected int getLayoutId() {
        return R.layout.attr_date;
    }

    @Override
    protected void initData() {
        // Requires initView first, since createActivity is null until then; the cast assumes the
        // selected element is a DateView.
        dateView = (DateView) createActivity.getSelectedView();
        dateView.setOnUpdateListener(this);

        String[] strings = getResources().getStringArray(R.array.dateFormat);
        dateFormatPicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), strings, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label is read back through getPattern, so it shows what dateView kept rather
                // than only the chosen item.
                dateView.setPattern(dateFormatPicker.getItem(position));
                dateFormatText.setText(dateView.getPattern());
                dateFormatPicker.dismiss();
            }
        });

        String[] strings1 = getResources().getStringArray(R.array.fontName);
        fontNamePicker = new ChoosePopup(getContext(), strings1, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The font name is written straight to the public field with no setter call,
                // unlike pattern and size.
                dateView.fontName = fontNamePicker.getItem(position);
                fontNameText.setText(dateView.fontName);
                fontNamePicker.dismiss();
            }
        });

        String[] fontSizeOptions = getResources().getStringArray(R.array.fontSize);
        fontSizePicker = new ChoosePopup(getContext(), fontSizeOptions, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen label is parsed to an int for the text size, while the label itself
                // is shown unparsed.
                dateView.setTextSize(SystemUtils.parseIntSafe(fontSizePicker.getItem(position)));
                fontSizeText.setText(fontSizePicker.getItem(position));
                fontSizePicker.dismiss();
            }
        });


        showViewInfo(dateView.createViewInfo(dateView.getViewType()));
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // The cast throws ClassCastException if getParentFragment() is not a LableAttrFragment.
        createActivity = (LableAttrFragment) getParentFragment();
        v.findViewById(R.id.ib_align_left).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_right).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_top).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_bottom).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_ch).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_cv).setOnClickListener(createActivity);

        dateFormatText = v.findViewById(R.id.tv_choose_date_format);
        dateFormatText.setOnClickListener(this);
        fontNameText = v.findViewById(R.id.tv_choose_font_name);
        fontNameText.setOnClickListener(this);
        fontSizeText = v.findViewById(R.id.tv_choose_font_size);
        fontSizeText.setOnClickListener(this);

        v.findViewById(R.id.ib_bold).setOnClickListener(this);
        v.findViewById(R.id.ib_under_line).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    /**
     * Only pattern, font name and size are shown here; bold and underline keep no widget state to
     * restore. The size is read from dateView rather than from viewInfo.
     */
    public void showViewInfo(ViewInfo viewInfo) {
        dateFormatText.setText(viewInfo.code);
        fontNameText.setText(viewInfo.font_name);
        fontSizeText.setText(String.valueOf(dateView.getTextSize()));
    }

    @Override
    public void onClick(View v) {
        // Each choice label opens its picker below itself or closes it if it is already showing.
        switch (v.getId()) {
            case R.id.tv_choose_date_format: {
                if (dateFormatPicker.isShowing()) {
                    dateFormatPicker.dismiss();
                } else {
                    dateFormatPicker.showBelow(v);
                }
            }
            break;
            case R.id.tv_choose_font_name: {
                if (fontNamePicker.isShowing()) {
                    fontNamePicker.dismiss();
                } else {
                    fontNamePicker.showBelow(v);
                }
            }
            break;
            case R.id.tv_choose_font_size: {
                if (fontSizePicker.isShowing()) {
                    fontSizePicker.dismiss();
                } else {
                    fontSizePicker.showBelow(v);
                }
            }
            break;
            case R.id.ib_bold:
                // Bold reads isBold and underline reads isUnderline, and each sets the opposite,
                // so every click flips the current state.
                dateView.setFakeBoldText(!dateView.isBold());
                break;
            case R.id.ib_under_line:
                dateView.setUnderLine(!dateView.isUnderline());
                break;
        }
    }
}
