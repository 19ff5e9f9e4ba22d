/*
 * Builds the attribute panel for a barcode element. initView finds the widgets, routes the six
 * alignment buttons to the parent LableAttrFragment and attaches the change listeners. initData
 * then takes the parent's selected view as the BarCodeView, builds one ChoosePopup per choice
 * field and fills the widgets through showViewInfo. Each picker click, text change and radio
 * change writes at once to barcodeView, and onClick opens or closes a picker or flips bold and
 * underline. initData must run after initView, because it reads createActivity and the widgets set
 * there; showViewInfo in turn needs the pickers built in initData.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoiceAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose.ChoosePopup;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarCodeView;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

/**
 * Attribute panel for the selected barcode element. Every edit is written straight to the
 * BarCodeView; it registers as the view's OnUpdateListener, an interface with no methods.
 */
public class BarcodeAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {

    /**
     * Parent fragment that supplies the selected view and handles the alignment buttons; it is set
     * in initView and read in initData.
     */
    private LableAttrFragment createActivity;

    private EditText contentEdit;
    private EditText serialNumEdit;

    private TextView contentText;
    private TextView barcodeFormatText;
    private TextView textPositionText;
    private TextView fontSizeText;

    /**
     * Element being edited, taken from createActivity in initData; every listener in this class
     * writes to it.
     */
    private BarCodeView barcodeView;
    private ChoosePopup contentTypePicker;
    private ChoosePopup barcodeFormatPicker;
    private ChoosePopup textPositionPicker;
    private ChoosePopup fontSizePicker;

    /**
     * Visible only when a content type other than the first is chosen; its checked button gives
     * serial type 1 for ib_zl and 2 for any other id.
     */
    private RadioGroup serializeGroup;

    /**
     * Restricts the content input to the characters accepted by the given barcode format.
     */
    private void applyCharsetFilter(String barcodeFormat) {
        // Other filters already on contentEdit, such as a length limit, are kept; only the
        // DigitsKeyListener is swapped or added, so repeated format changes never stack charset
        // filters.
        InputFilter[] filters = contentEdit.getFilters();
        String accept;
        // CODE_39 allows digits, upper-case letters and the listed symbols, ITF allows digits
        // only, and every other format, null included, also allows lower-case letters.
        if ("CODE_39".equalsIgnoreCase(barcodeFormat)) {
            accept = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
        } else if ("ITF".equalsIgnoreCase(barcodeFormat)) {
            accept = "0123456789";
        } else {
            accept = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
        }
        int digitsFilterIndex = -1;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof DigitsKeyListener) {
                digitsFilterIndex = i;
                break;
            }
        }
        if (digitsFilterIndex != -1) {
            filters[digitsFilterIndex] = DigitsKeyListener.getInstance(accept);
            contentEdit.setFilters(filters);
        } else {
            // With no charset filter yet, the array is copied into one a slot larger and the new
            // listener goes last, e.g. one existing filter becomes an array of two.
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = DigitsKeyListener.getInstance(accept);
            contentEdit.setFilters(newFilters);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attr_br;
    }

    @Override
    protected void initData() {
        // Needs initView to have run, since createActivity is null until then; the cast assumes
        // the selected element is a BarCodeView.
        barcodeView = (BarCodeView) createActivity.getSelectedView();
        barcodeView.setOnUpdateListener(this);

        // Installed before showViewInfo writes the stored content into contentEdit, so the loaded
        // text passes through the current format's filter.
        applyCharsetFilter(barcodeView.getBarcodeFormat());

        String[] contentTypeOptions = getResources().getStringArray(R.array.contentType);
        contentTypePicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), contentTypeOptions, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                contentText.setText(contentTypePicker.getItem(position));

                // The first option means no serialization: type 0 and the radio group hidden. Any
                // other option gives type 1 when ib_zl is checked and 2 otherwise, including when
                // nothing is checked (id -1).
                if (position == 0) {
                    serializeGroup.setVisibility(View.GONE);
                    barcodeView.setSerType(0);
                } else {
                    serializeGroup.setVisibility(View.VISIBLE);
                    barcodeView.setSerType(serializeGroup.getCheckedRadioButtonId() == R.id.ib_zl ? 1 : 2);
                }
                contentTypePicker.dismiss();
            }
        });

        String[] barcodeFormatOptions = getResources().getStringArray(R.array.brFormat);
        barcodeFormatPicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), barcodeFormatOptions, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label is read back from barcodeView rather than taken from the chosen item,
                // and the charset filter is then rebuilt for the new format.
                barcodeView.setBarcodeFormat(barcodeFormatPicker.getItem(position));
                barcodeFormatText.setText(barcodeView.getBarcodeFormat());
                applyCharsetFilter(barcodeView.getBarcodeFormat());
                barcodeFormatPicker.dismiss();
            }
        });

        String[] textPositionOptions = new String[]{"条码下方", "无"};
        textPositionPicker = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), textPositionOptions, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 turns text display on and any other position turns it off;
                // showViewInfo maps only hri value 2 to the first label.
                barcodeView.setShowText(position == 0);
                textPositionText.setText(textPositionPicker.getItem(position));
                textPositionPicker.dismiss();
            }
        });

        String[] fontSizeOptions = getResources().getStringArray(R.array.fontSize);
        // Built without the width argument the other pickers pass. The chosen label is parsed to
        // an int for the view's text size, while the label itself is shown as it is.
        fontSizePicker = new ChoosePopup(getContext(), fontSizeOptions, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                barcodeView.setTextSize(SystemUtils.parseIntSafe(fontSizePicker.getItem(position)));
                fontSizeText.setText(fontSizePicker.getItem(position));
                fontSizePicker.dismiss();
            }
        });

        // Fills the widgets from a fresh ViewInfo of the selected view; the setText and check
        // calls there also fire the listeners attached in initView.
        showViewInfo(barcodeView.createViewInfo(barcodeView.getViewType()));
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

        serializeGroup = v.findViewById(R.id.rg_serialize);
        serializeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the checked id matters: ib_zl gives 1 and any other button gives 2. This
                // also fires when showViewInfo calls check.
                barcodeView.setSerType(checkedId == R.id.ib_zl ? 1 : 2);
            }
        });

        contentText = v.findViewById(R.id.tv_choose_content);
        contentText.setOnClickListener(this);
        barcodeFormatText = v.findViewById(R.id.tv_choose_bar_code);
        barcodeFormatText.setOnClickListener(this);
        textPositionText = v.findViewById(R.id.tv_choose_text_position);
        textPositionText.setOnClickListener(this);
        fontSizeText = v.findViewById(R.id.tv_choose_font_size);
        fontSizeText.setOnClickListener(this);

        contentEdit = v.findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit, and the setText in showViewInfo, sends the whole current text to
                // barcodeView, not just the changed range.
                barcodeView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        serialNumEdit = v.findViewById(R.id.et_jg);
        serialNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input is skipped, so clearing the field keeps the last serial number in
                // barcodeView.
                if (!TextUtils.isEmpty(s)) {
                    barcodeView.setSerNum(SystemUtils.parseIntSafe(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        v.findViewById(R.id.ib_bold).setOnClickListener(this);
        v.findViewById(R.id.ib_under_line).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    public void showViewInfo(ViewInfo viewInfo) {
        // Content type starts as the first option. A non-zero serialize switches it to the second
        // option and checks ib_zl for 1 or ib_jl for any other value, e.g. serialize 2 shows the
        // group with ib_jl checked.
        String contentType = contentTypePicker.getItem(0);
        serializeGroup.setVisibility(viewInfo.serialize == 0 ? View.GONE : View.VISIBLE);
        if (viewInfo.serialize != 0) {
            contentType = contentTypePicker.getItem(1);
            serializeGroup.check(viewInfo.serialize == 1 ? R.id.ib_zl : R.id.ib_jl);
        }
        contentText.setText(contentType);

        contentEdit.setText(viewInfo.v);
        // The serial number is shown as its decimal string, e.g. 5 becomes "5", and the watcher
        // then writes it back through setSerNum. Font size on the next line comes from
        // barcodeView, not from viewInfo.
        serialNumEdit.setText(String.valueOf(viewInfo.num));
        fontSizeText.setText(String.valueOf(barcodeView.getTextSize()));
        barcodeFormatText.setText(viewInfo.code);
        textPositionText.setText(viewInfo.hri == 2 ? "条码下方" : "无");
    }

    @Override
    public void onClick(View v) {
        // Each of the four choice labels opens its picker below the label or closes it if it is
        // already showing. Bold and underline read the view's current state and set the opposite.
        switch (v.getId()) {
            case R.id.tv_choose_content: {
                if (contentTypePicker.isShowing()) {
                    contentTypePicker.dismiss();
                } else {
                    contentTypePicker.showBelow(v);
                }
            }
            break;
            case R.id.tv_choose_bar_code: {
                if (barcodeFormatPicker.isShowing()) {
                    barcodeFormatPicker.dismiss();
                } else {
                    barcodeFormatPicker.showBelow(v);
                }
            }
            break;
            case R.id.tv_choose_text_position: {
                if (textPositionPicker.isShowing()) {
                    textPositionPicker.dismiss();
                } else {
                    textPositionPicker.showBelow(v);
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
                barcodeView.setFakeBoldText(!barcodeView.isFakeBold());
                break;
            case R.id.ib_under_line:
                barcodeView.setUnderLine(!barcodeView.isUnderLine());
                break;
        }
    }
}
