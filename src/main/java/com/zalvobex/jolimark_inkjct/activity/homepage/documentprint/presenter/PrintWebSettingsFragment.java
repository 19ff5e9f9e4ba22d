/*
 * Collects a web address and print options from the user, validates them and passes them to the
 * host DocumentPrintActivity, which opens the preview. The copies count lives in a field so it
 * survives the view being rebuilt. The selected printer name is filled from the presenter on start
 * and from ChooseDevicesActivity's result. Preview starts only when the address is valid and at
 * least one device is known.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.util.SystemUtils;

/**
 * 网页打印设置
 */
public class PrintWebSettingsFragment extends PresenterFragment<FileUploadPresenter> implements FtpView {
    private EditText urlEdit;
    private TextView printNameText, copiesText;
    private RadioGroup sizeGroup, qualityGroup, sideGroup, pageGroup, directionGroup;
    /**
     * Never below 1: the minus button refuses to go lower and the plus button has no upper limit.
     */
    private int copies = 1;

    private String getUrlFromInput() {
        String url = urlEdit.getText().toString();
        if (TextUtils.isEmpty(url)) {
            SystemUtils.showToast(getContext(), "输入的URL不能为空");
        } else {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                String i = url.length() < 7 ? "" : url.substring(0, 7);
                if (!"http://".equals(i) && !"https:/".equals(i)) {
                    url = "http://" + url;
                }
                return url;
            } else {
                SystemUtils.showToast(getContext(), "请输入正确的URL");
            }
        }
        // Callers treat the empty string as "do not preview".
        return "";
    }

    public static PrintWebSettingsFragment newInstance() {
        Bundle args = new Bundle();
        PrintWebSettingsFragment printSettingsFragment = new PrintWebSettingsFragment();
        printSettingsFragment.setArguments(args);
        return printSettingsFragment;
    }

    /**
     * Turns each radio group into the integer codes that PrintPreviewFragment.newInstance stores.
     * For example, the A4 button gives paperSize 0 and anything else gives 1, and the quality
     * group gives 0 for standard, 1 for economy and 2 otherwise.
     */
    private void startPreview(String url) {
        int singleMode;
        if (sideGroup.getCheckedRadioButtonId() == R.id.rb_single) {
            singleMode = 0;
        } else {
            singleMode = 1;
        }
        int paperSize;
        if (sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4) {
            paperSize = 0;
        } else {
            paperSize = 1;
        }
        int direction;
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_direction_h) {
            direction = 0;
        } else {
            direction = 1;
        }

        int picQuality;
        if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_standard) {
            picQuality = 0;
        } else if (qualityGroup.getCheckedRadioButtonId() == R.id.rb_economics) {
            picQuality = 1;
        } else {
            picQuality = 2;
        }
        int pageMode;
        if (pageGroup.getCheckedRadioButtonId() == R.id.rb_zy) {
            pageMode = 0;
        } else {
            pageMode = 1;
        }
        ((DocumentPrintActivity) getActivity()).showPrintSettings(url, copies, picQuality, paperSize, pageMode, singleMode, direction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_web;
    }

    @Override
    protected void initData() {
        // The printer name is only filled in when the presenter reports at least one device;
        // otherwise the label keeps its layout text.
        if (getPresenter().getDeviceCount() != 0) {
            printNameText.setText(getPresenter().getCurrentDevice().getName());
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.bt_preview).setOnClickListener(this);
        rootView.findViewById(R.id.bt_jian).setOnClickListener(this);
        rootView.findViewById(R.id.bt_jia).setOnClickListener(this);
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.re_choose_print).setOnClickListener(this);
        copiesText = rootView.findViewById(R.id.tv_copies);
        copiesText.setText(copies + ""); // a view rebuilt on return from a pushed screen shows the copies kept
        printNameText = rootView.findViewById(R.id.tv_print_name);
        urlEdit = rootView.findViewById(R.id.et_url);
        sizeGroup = rootView.findViewById(R.id.rg_size);
        qualityGroup = rootView.findViewById(R.id.rg_quality);
        sideGroup = rootView.findViewById(R.id.rg_single_or_double);
        pageGroup = rootView.findViewById(R.id.rg_page);
        directionGroup = rootView.findViewById(R.id.rg_direction);
    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getContext());
    }

    @Override
    public void showProgress(int data) {

    }

    @Override
    public void showErrorCode(int errorCode) {

    }

    @Override
    public void showFtpResult(int result, String ftpname) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result must carry an SBInfo under "data", whose name becomes the printer
        // label.
        if (resultCode == Activity.RESULT_OK) {
            SBInfo sbInfo = data.getParcelableExtra("data");
            printNameText.setText(sbInfo.getName());
        } else {
            // On cancel, the label falls back to the "choose printer" text only when no device
            // token is stored, so an earlier choice stays shown.
            if (TextUtils.isEmpty(getPresenter().getDeviceToken())) {
                printNameText.setText(R.string.pls_choose_print);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_preview://打开网页预览
                String url = getUrlFromInput();
                if (!TextUtils.isEmpty(url)) {
                    // Even a valid URL is not previewed until a printer exists, checked through
                    // the device count.
                    if (getPresenter().getDeviceCount() == 0) {
                        SystemUtils.showToast(getContext(), "请先选择打印机");
                    } else {
                        startPreview(url);
                    }
                }
                break;
            case R.id.bt_jia:
                copies++;
                copiesText.setText(copies + "");
                break;
            case R.id.bt_jian:
                if (copies > 1) {
                    copies--;
                    copiesText.setText(copies + "");
                } else {
                    SystemUtils.showToast(getContext(), "打印最小数量为1份");
                }
                break;
            case R.id.re_choose_print://选择打印机
                Intent intent = new Intent(getContext(), ChooseDevicesActivity.class);
                // Request code 5. The result returns through onActivityResult.
                startActivityForResult(intent, 5);
                break;
            case R.id.ib_back:
                DocumentPrintActivity activity = (DocumentPrintActivity) getActivity();
                activity.goBack();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
