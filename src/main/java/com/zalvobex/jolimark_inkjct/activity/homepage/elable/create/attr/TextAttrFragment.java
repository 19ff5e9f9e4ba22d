/*
 * Edits the text element currently selected in the parent LableAttrFragment. initView first wires
 * the controls: the six alignment buttons go to the parent as click listener, and the rest go to
 * this fragment or to inline listeners. initData then takes the selected TextElementView, builds
 * three ChoosePopup pickers and fills the controls from the element's ViewInfo. Every control
 * change writes straight into the element view, and the presenter is never called. initData reads
 * alignListener and the views found in initView, so initView has to run first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoiceAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoosePopup;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.TextElementView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

/**
 * Function describe: 文本属性
 */

public class TextAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {

    /**
     * Parent fragment, set in initView; it handles the alignment buttons and supplies the element
     * being edited.
     */
    private LableAttrFragment alignListener;

    private TextView contentText, fontNameText, fontSizeText;
    private ChoosePopup contentPicker, fontNamePicker, fontSizePicker;

    private RadioGroup serializeGroup;

    private EditText contentEdit, gapEdit;

    /**
     * Element being edited; the cast in initData throws ClassCastException if the parent's
     * selection is not a TextElementView.
     */
    private TextElementView elementView;

    @Override
    protected int getLayoutId() {
        return R.layout.attr_text;
    }

    @Override
    protected void initData() {
        elementView = (TextElementView) alignListener.getSelectedView();
        elementView.setOnUpdateListener(this);

        String[] serList = getResources().getStringArray(R.array.contentType);
        // Position 0 hides the radio group and sets serial type 0. Any other position shows the
        // group and derives the type from the checked button: ib_zl gives 1, and any other id
        // gives 2, including -1 when nothing is checked.
        contentPicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), serList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                contentText.setText(contentPicker.getItem(position));

                if (position == 0) {
                    serializeGroup.setVisibility(View.GONE);
                    elementView.setSerType(0);
                } else {
                    serializeGroup.setVisibility(View.VISIBLE);
                    int curSel = serializeGroup.getCheckedRadioButtonId();
                    elementView.setSerType(curSel == R.id.ib_zl ? 1 : 2);
                }
                contentPicker.dismiss();
            }
        });

        String[] fontNameList = getResources().getStringArray(R.array.fontName);
        fontNamePicker = new ChoosePopup(getContext(), fontNameList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The font name goes into the element's public field, and the label then shows the
                // value the element now holds.
                elementView.fontName = fontNamePicker.getItem(position);
                fontNameText.setText(elementView.fontName);
                fontNamePicker.dismiss();
            }
        });

        String[] fontSizeList = getResources().getStringArray(R.array.fontSize);
        fontSizePicker = new ChoosePopup(getContext(), fontSizeList, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The element gets the parsed integer, but the label shows the raw item text
                // rather than reading back getTextSize as showViewInfo does.
                elementView.setTextSize(SystemUtils.parseIntSafe(fontSizePicker.getItem(position)));
                fontSizeText.setText(fontSizePicker.getItem(position));
                fontSizePicker.dismiss();
            }
        });

        // 刷新界面
        showViewInfo(elementView.createViewInfo(elementView.getViewType()));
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

        serializeGroup = rootView.findViewById(R.id.rg_serialize);
        // Fires on user taps and also when showViewInfo calls check() with a different id, so
        // refreshing the UI can write the serial type back into the element.
        serializeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                elementView.setSerType(id == R.id.ib_zl ? 1 : 2);
            }
        });

        contentText = rootView.findViewById(R.id.tv_choose_content);
        // The three labels route to onClick, which opens or closes the matching popup.
        contentText.setOnClickListener(this);

        fontNameText = rootView.findViewById(R.id.tv_choose_font_name);
        fontNameText.setOnClickListener(this);

        fontSizeText = rootView.findViewById(R.id.tv_choose_font_size);
        fontSizeText.setOnClickListener(this);

        contentEdit = rootView.findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit pushes the whole text to the element; showViewInfo's setText on this
                // field fires it too.
                elementView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gapEdit = rootView.findViewById(R.id.et_jg);
        gapEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is skipped, so clearing it leaves the last gap number on the
                // element instead of resetting it.
                if (!TextUtils.isEmpty(s)) {
                    elementView.setSerNum(SystemUtils.parseIntSafe(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rootView.findViewById(R.id.ib_bold).setOnClickListener(this);
        rootView.findViewById(R.id.ib_under_line).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    /**
     * Fills the controls from a ViewInfo snapshot. A serialize value of 0 shows content item 0 and
     * hides the group, 1 shows item 1 and checks ib_zl, and any other nonzero value shows item 1
     * and checks ib_jl. Setting the two edit texts fires their watchers, which write v and num
     * back into the element. Font size comes from the element, not from viewInfo.
     */
    public void showViewInfo(ViewInfo viewInfo) {
        // Content
        String contentVal = contentPicker.getItem(0);

        // Serialize
        serializeGroup.setVisibility(viewInfo.serialize == 0 ? View.GONE : View.VISIBLE);
        if (viewInfo.serialize != 0) {
            contentVal = contentPicker.getItem(1);
            serializeGroup.check(viewInfo.serialize == 1 ? R.id.ib_zl : R.id.ib_jl);
        }
        contentText.setText(contentVal);
        // EditText
        contentEdit.setText(viewInfo.v);
        // gap
        gapEdit.setText(String.valueOf(viewInfo.num));
        // Font name
        fontNameText.setText(viewInfo.font_name);
        // Font size
        fontSizeText.setText(String.valueOf(elementView.getTextSize()));
    }

    @Override
    public void onClick(View view) {
        // Each picker case is a toggle, so a second tap on a label closes its open popup. Bold and
        // underline flip the element's current state; no flag is kept in this fragment.
        switch (view.getId()) {
            case R.id.tv_choose_content:
                if (contentPicker.isShowing()) {
                    contentPicker.dismiss();
                } else {
                    contentPicker.showBelow(view);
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
                elementView.setFakeBoldText(!elementView.isBold());
                break;
            case R.id.ib_under_line:
                elementView.setUnderLine(!elementView.isUnderline());
                break;
        }
    }
}
