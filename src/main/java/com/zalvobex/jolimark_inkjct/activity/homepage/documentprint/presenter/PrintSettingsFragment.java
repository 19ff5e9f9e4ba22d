/*
 * Collects print options (paper size, quality, orientation, copies and printer) for a file the
 * host activity holds, then sends the job. initData takes that file from DocumentPrintActivity,
 * shows its preview and name, and opens login when the presenter holds no token. Printing has two
 * steps. exportImageAsync reports back through this fragment as ImageTaskListener, with
 * onTaskStart showing a loading state and onFinish receiving an output path. sendPrintJob then
 * passes that path and the chosen options to printFileDirect. The presenter's callbacks
 * showProgress, showFtpResult and showErrorCode then switch the host to fragment 0 or 1.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageTaskListener;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.util.FileUtil;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrinterMessages;
import app.util.SystemUtils;

public class PrintSettingsFragment extends PresenterFragment<FileUploadPresenter>
        implements FtpView, ImageTaskListener {

    private TextView copiesText;
    private TextView fileNameText;
    private TextView printNameText;

    private ImageView previewImage;

    private RadioGroup sizeGroup;

    private RadioGroup qualityGroup;

    private RadioGroup directionGroup;

    /**
     * Stays at 1 or more because the minus button refuses to go below 1; the plus button has no
     * upper bound.
     */
    private int copies = 1;
    /**
     * Null until initData finds a file; print and preview do nothing while it is null.
     */
    private ImageInfo selectedFile;

    public static PrintSettingsFragment newInstance() {
        PrintSettingsFragment fragment = new PrintSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request other than login (1) is treated as the printer chooser started with 5. On
        // OK, its "data" extra must hold an SBInfo, whose name is shown. On cancel, the prompt
        // text is restored only when the presenter has no token.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1) {
                SBInfo sbInfo = data.getParcelableExtra("data");
                printNameText.setText(sbInfo.getName());
            }
        } else {
            if (requestCode != 1) {
                if (TextUtils.isEmpty(getPresenter().getToken())) {
                    printNameText.setText(R.string.pls_choose_print);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The printer name is filled in only when the presenter reports at least one device;
        // otherwise the layout's own label stays.
        if (getPresenter().getDeviceCount() != 0) {
            printNameText.setText(getPresenter().getPrinterInfo().getName());
        }
        selectedFile = ((DocumentPrintActivity) getActivity()).getPrintData();
        // With no file, nothing else is set up, including the login check.
        if (selectedFile == null) {
            return;
        }
        ImageLoader.loadUriImage(getContext(), selectedFile.filePath, previewImage);
        fileNameText.setText(FileUtils.getDisplayName(getContext(), selectedFile.filePath));
        // Login is started with request code 1, which onActivityResult skips on both OK and cancel.
        if (TextUtils.isEmpty(getPresenter().getToken())) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class),1);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.bt_preview).setOnClickListener(this);
        rootView.findViewById(R.id.re_choose_image).setOnClickListener(this);
        rootView.findViewById(R.id.re_choose_print).setOnClickListener(this);
        rootView.findViewById(R.id.bt_print).setOnClickListener(this);
        rootView.findViewById(R.id.bt_jian).setOnClickListener(this);
        rootView.findViewById(R.id.bt_jia).setOnClickListener(this);
        copiesText = rootView.findViewById(R.id.tv_copies);
        copiesText.setText(copies + ""); // a view rebuilt on return from a pushed screen shows the copies kept
        fileNameText = rootView.findViewById(R.id.tv_file_name);
        printNameText = rootView.findViewById(R.id.tv_print_name);

        previewImage = rootView.findViewById(R.id.iv_show);

        sizeGroup = rootView.findViewById(R.id.rg_size);

        qualityGroup = rootView.findViewById(R.id.rg_quality);

        directionGroup = rootView.findViewById(R.id.rg_direction);

        // While the host's uriPending is set, iv1 is hidden and the file row is disabled, so the
        // file cannot be changed from here.
        rootView.findViewById(R.id.iv1).setVisibility(((DocumentPrintActivity) getActivity()).uriPending ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.re_choose_image).setEnabled(!((DocumentPrintActivity) getActivity()).uriPending);
    }

    @Override
    public void onTaskStart() {
        showLoading("正在处理文件");
        showLoading();
    }

    @Override
    public void showProgress(int code) {
        // Code 0 switches the host to fragment 0. Any other code shows the download error message
        // for that code and switches to fragment 1.
        if (code == 0) {
            ((DocumentPrintActivity) getActivity()).showFragmentById(0);
        } else {
            SystemUtils.showToast(getContext(), PrinterMessages.getDownloadErrorMessage(code));
            ((DocumentPrintActivity) getActivity()).showFragmentById(1);
        }
    }

    /**
     * Neither code nor url is read; every call switches the host to fragment 0.
     */
    @Override
    public void showFtpResult(int code, String url) {
        ((DocumentPrintActivity) getActivity()).showFragmentById(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ((DocumentPrintActivity) getActivity()).goBack();
                break;
            case R.id.bt_print:
                // The printer is checked before the file, so with neither present only the printer
                // toast appears.
                if (getPresenter().getDeviceCount() == 0) {
                    SystemUtils.showToast(getContext(), "请先选择打印机");
                    return;
                }
                if (selectedFile == null) {
                    return;
                }
                // The processed output goes to the presenter's booklet path, and its path comes
                // back in onFinish.
                getPresenter().exportImageAsync(getContext(), selectedFile, selectedFile.filePath,
                        getPresenter().createBookletPath(getContext()), this);
                break;
            case R.id.re_choose_image:
                ((DocumentPrintActivity) getActivity()).showChooseFragment();
                break;
            case R.id.re_choose_print:
                // Request code 5 is the one onActivityResult reads as a printer choice.
                startActivityForResult(new Intent(getContext(), ChooseDevicesActivity.class), 5);
                break;
            case R.id.bt_jian:
                if (copies > 1) {
                    copies--;
                    copiesText.setText(copies + "");
                } else {
                    SystemUtils.showToast(getContext(), "打印最小数量为1份");
                }
                break;
            case R.id.bt_jia:
                copies++;
                copiesText.setText(copies + "");
                break;
            // The preview gets 0 for A4 and 1 for any other size, the same mapping sendPrintJob
            // uses.
            case R.id.bt_preview:
                if (selectedFile == null) {
                    break;
                }
                ((DocumentPrintActivity) getActivity())
                        .addFragment(ImagePreviewFragment.newInstance(selectedFile.filePath,
                                sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4 ? 0 : 1, true));
                break;
        }
    }

    @Override
    public void onFinish(String result) {
        // A null or empty result means processing failed, so the loading state is closed and a
        // toast shown. A non-empty result goes straight to sending and leaves the loading state
        // open.
        if (TextUtils.isEmpty(result)) {
            dismissLoading();
            SystemUtils.showToast(getContext(), "图片处理失败，请重试");
        } else {
            sendPrintJob(result);
        }
    }

    private void sendPrintJob(String path) {
        // Options map to codes as follows: size is 0 for A4 and otherwise 1; direction is 0 for
        // rb_direction_h and otherwise 1; quality is 0 for standard, 1 for economics and 2 for
        // anything else, including no choice (id -1). With economics checked, quality is 1.
        int sizeId = sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4 ? 0 : 1;
        int directionId = directionGroup.getCheckedRadioButtonId() == R.id.rb_direction_h ? 0 : 1;
        int quality = qualityGroup.getCheckedRadioButtonId() == R.id.rb_standard ? 0 :
                (qualityGroup.getCheckedRadioButtonId() == R.id.rb_economics ? 1 : 2);
        getPresenter().printFileDirect(path, copies, quality,
                sizeId, 1, directionId);
    }

    /**
     * The code is not read; every error switches the host to fragment 1.
     */
    @Override
    public void showErrorCode(int code) {
        ((DocumentPrintActivity) getActivity()).showFragmentById(1);
    }
}
