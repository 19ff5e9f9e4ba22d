/*
 * Edits the QR element that LableAttrFragment reports as selected. initView must run first,
 * because initData uses createFragment and the widgets. initData casts the selection to
 * QrCodeView, builds the content-type and format popups, and fills the widgets through showInfo.
 * Content, interval and serialization changes flow from the widgets into qrView through watchers
 * and listeners. The serialization type is coded 0 for none, 1 when rg_serialize has ib_zl
 * checked, and 2 otherwise.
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
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.QrCodeView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class QrAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView, EBaseView.OnUpdateListener {


    @Override
    protected int getLayoutId() {
        return R.layout.attr_qr;
    }

    private LableAttrFragment createFragment;

    private TextView contentText;
    private TextView qrCodeText;
    private RadioGroup serializeGroup;
    private EditText contentEdit;
    private EditText intervalEdit;
    private QrCodeView qrView;

    /**
     * Content-type picker: position 0 turns serialization off; any other position turns it on.
     */
    private ChoosePopup contentTypePopup;
    private ChoosePopup qrFormatPopup;

    @Override
    protected void initData() {
        qrView = (QrCodeView) createFragment.getSelectedView();
        qrView.setOnUpdateListener(this);
        String[] contentTypes = getResources().getStringArray(R.array.contentType);

        contentTypePopup = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), contentTypes, new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                contentText.setText(contentTypePopup.getItem(position));
                // Example: picking position 0 hides the radio group and sets type 0. Picking
                // position 1 shows the group and sets 1 or 2 from the current radio choice.
                if (position == 0) {
                    serializeGroup.setVisibility(View.GONE);
                    qrView.setSerType(0);
                } else {
                    serializeGroup.setVisibility(View.VISIBLE);
                    // If no radio is checked, getCheckedRadioButtonId returns -1, which is not
                    // ib_zl, so the type becomes 2.
                    qrView.setSerType(serializeGroup.getCheckedRadioButtonId() == R.id.ib_zl ? 1 : 2);
                }
                contentTypePopup.dismiss();
            }
        });

        qrFormatPopup = new ChoosePopup(getContext(), SystemUtils.dpToPx(getContext(), 150.0F), getResources().getStringArray(R.array.qrFormat), new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The format is stored as the chosen item string. The label is then read back from
                // qrView rather than from the popup, so it shows what the view actually holds.
                qrView.setBarcodeFormat(qrFormatPopup.getItem(position));
                qrCodeText.setText(qrView.getBarcodeFormat());
                qrFormatPopup.dismiss();
            }
        });

        // Unlike the line panel, there is no null check, so the selection must be a QrCodeView
        // when this runs.
        showInfo(qrView.createViewInfo(qrView.getViewType()));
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

        serializeGroup = view.findViewById(R.id.rg_serialize);
        serializeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // ib_zl gives 1; any other id gives 2, including ib_jl or -1 after a cleared
                // check. This also fires on serializeGroup.check() in showInfo and while the group
                // is hidden.
                qrView.setSerType(checkedId == R.id.ib_zl ? 1 : 2);
            }
        });
        contentText = view.findViewById(R.id.tv_choose_content);
        contentText.setOnClickListener(this);
        qrCodeText = view.findViewById(R.id.tv_choose_qr_code);
        qrCodeText.setOnClickListener(this);
        contentEdit = view.findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is forwarded as-is, including the setText in showInfo, which echoes
                // viewInfo.v back to the view.
                qrView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        intervalEdit = view.findViewById(R.id.et_jg);
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field keeps the previous serial number
                // instead of parsing an empty string.
                if (!TextUtils.isEmpty(s)) {
                    qrView.setSerNum(SystemUtils.parseIntSafe(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    public void showInfo(ViewInfo viewInfo) {
        // The first content type is the default, used when serialize is 0.
        String contentType = contentTypePopup.getItem(0);
        serializeGroup.setVisibility(viewInfo.serialize == 0 ? View.GONE : View.VISIBLE);
        // Example: serialize 2 selects the second content type and checks ib_jl; serialize 1
        // checks ib_zl. Any non-zero value shows the group.
        if (viewInfo.serialize != 0) {
            contentType = contentTypePopup.getItem(1);
            // check() fires the group's listener, so the same 1 or 2 type is written back to
            // qrView.
            serializeGroup.check(viewInfo.serialize == 1 ? R.id.ib_zl : R.id.ib_jl);
        }
        contentText.setText(contentType);
        contentEdit.setText(viewInfo.v);
        // String.valueOf never yields empty text, so this always reaches setSerNum with num
        // through the interval watcher.
        intervalEdit.setText(String.valueOf(viewInfo.num));
        // The code string is shown directly and does not go through the format popup.
        qrCodeText.setText(viewInfo.code);
    }

    @Override
    public void onClick(View v) {
        // Each label toggles its own popup: a second tap closes it instead of reopening it.
        switch (v.getId()) {
            case R.id.tv_choose_content:
                if (contentTypePopup.isShowing()) {
                    contentTypePopup.dismiss();
                } else {
                    contentTypePopup.showBelow(v);
                }
                break;
            case R.id.tv_choose_qr_code:
                if (qrFormatPopup.isShowing()) {
                    qrFormatPopup.dismiss();
                } else {
                    qrFormatPopup.showBelow(v);
                }
                break;
            default:
                break;
        }
    }
}
