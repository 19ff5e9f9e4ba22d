/*
 * Print-settings screen for a chosen document. It first makes sure a login token exists, launching
 * LoginActivity for a result if not, and then makes sure there is a PDF to print. A PDF source is
 * used directly; any other file is uploaded for conversion, and the converted file arrives through
 * showFtpResult or the EventBus handler ftpDownLoadResult, either of which sets pdfUri. The
 * converting flag makes Preview and Print refuse to act while a conversion is pending. Printing
 * checks the page range against pageCount, which Pdfium reads, copies the PDF into the PDF folder
 * if it is not already there, and submits the job using the radio-group settings.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageTaskListener;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.activity.init.ChooseDevicesActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.FTPInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.server.file.FolderType;

import app.util.PrinterMessages;
import app.util.SystemUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintFileFragment extends PresenterFragment<FileUploadPresenter> implements FtpView, ImageTaskListener {

    /**
     * fileUri is the file the user picked. pdfUri is what actually gets printed: the picked file
     * itself, a converted download, or a copy placed in the PDF folder.
     */
    private Uri fileUri;
    private Uri pdfUri;
    private TextView tvCopies;
    private int copies = 1;
    private TextView tvFileName;
    private TextView tvPrintName;
    private RadioGroup rgSize;
    private RadioGroup rgQuality;
    private RadioGroup rgSingle;
    private RadioGroup rgPage;
    private RadioGroup rgDirection;
    private EditText etEnd;
    private EditText etStart;
    /**
     * Set only by loadPdfPageCount and 0 until then, so submitPrintJob rejects any start page of 1
     * or more before a PDF is loaded.
     */
    private int pageCount;
    private Button bt_preview;
    private DocumentPrintActivity activity;
    /**
     * Set to true just before each upload and cleared by the result callbacks; while it is true,
     * Preview and Print only show a toast.
     */
    private boolean converting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_file;
    }

    /**
     * Opens a read-only descriptor, has Pdfium count the pages, and closes the document; the
     * finally block closes the descriptor even if Pdfium throws. It then sets the range fields to
     * cover the whole file, so a 12-page file gives "1" to "12". An IOException is only printed,
     * and pageCount and the fields keep their earlier values.
     */
    private void loadPdfPageCount(Uri uri) {
        PdfiumCore core = new PdfiumCore(getContext());
        try {
            ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
            try {
                PdfDocument document = core.newDocument(fd);
                pageCount = core.getPageCount(document);
                core.closeDocument(document);
            } finally {
                fd.close();
            }
            etStart.setText("1");
            etStart.setSelection(etStart.length());
            etEnd.setText(pageCount + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the converted PDF lets showSelectedFile reuse it instead of uploading again.
        pdfUri = savedInstanceState.getParcelable("pdfPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only stored when set; otherwise the restore step reads back null.
        if (pdfUri != null) {
            outState.putParcelable("pdfPath", pdfUri);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void initData() {
        // Request code 1 marks the login result. onActivityResult shows the file on success and
        // finishes the host activity on cancel.
        if (TextUtils.isEmpty(getPresenter().getToken())) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
        } else {
            showSelectedFile();
        }

    }

    private void showSelectedFile() {
        // The printer name is only filled in when the presenter reports at least one device.
        if (getPresenter().getDeviceCount() != 0) {

            tvPrintName.setText(getPresenter().getCurrentDevice().getName());
        }
        fileUri = getArguments().getParcelable("file_path");

        tvFileName.setText(presenter.getDisplayName(getContext(), fileUri));
        // A PDF source is used as-is. Otherwise a pdfUri restored from saved state is reused, and
        // only when neither is a PDF is the file uploaded for conversion.
        if (presenter.isPdfUri(getContext(), fileUri)) {
            pdfUri = fileUri;
            bt_preview.setVisibility(View.VISIBLE);
            loadPdfPageCount(fileUri);
        } else {
            if (presenter.isPdfUri(getContext(), pdfUri)) {
                bt_preview.setVisibility(View.VISIBLE);
                loadPdfPageCount(pdfUri);

            } else {
                pdfUri = null;
                bt_preview.setVisibility(View.GONE);
                // The flag is raised before the upload starts so that taps arriving before the
                // result are refused.
                converting = true;
                getPresenter().uploadFileToServer(fileUri);
            }
        }
    }

    public static PrintFileFragment newInstance(Uri uri) {
        PrintFileFragment printTypeFragment = new PrintFileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("file_path", uri);
        printTypeFragment.setArguments(bundle);
        return printTypeFragment;
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        bt_preview = view.findViewById(R.id.bt_preview);
        bt_preview.setOnClickListener(PrintFileFragment.this);
        view.findViewById(R.id.re_choose_file).setOnClickListener(PrintFileFragment.this);
        view.findViewById(R.id.re_choose_print).setOnClickListener(PrintFileFragment.this);
        view.findViewById(R.id.bt_print).setOnClickListener(PrintFileFragment.this);
        view.findViewById(R.id.bt_jia).setOnClickListener(PrintFileFragment.this);
        view.findViewById(R.id.bt_jian).setOnClickListener(PrintFileFragment.this);

        tvCopies = view.findViewById(R.id.tv_copies);
        tvCopies.setText(copies + ""); // a view rebuilt on return from a pushed screen shows the copies kept
        tvFileName = view.findViewById(R.id.tv_file_name);
        tvPrintName = view.findViewById(R.id.tv_print_name);
        rgSize = view.findViewById(R.id.rg_size);
        rgQuality = view.findViewById(R.id.rg_quality);
        rgSingle = view.findViewById(R.id.rg_single_or_double);
        rgPage = view.findViewById(R.id.rg_page);
        rgDirection = view.findViewById(R.id.rg_direction);

        etEnd = view.findViewById(R.id.et_end);
        etStart = view.findViewById(R.id.et_start);
        // Reads the activity field assigned in onCreate, so onCreate must already have run. While
        // uriPending is set, iv1 is hidden and the choose-file row cannot be tapped.
        view.findViewById(R.id.iv1).setVisibility(activity.uriPending ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.re_choose_file).setEnabled(!activity.uriPending);

    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any request code other than 1 is treated as the device chooser (launched with code
            // 5), whose result holds an SBInfo under "data".
            if (requestCode == 1) {
                showSelectedFile();
            } else {
                SBInfo sb = data.getParcelableExtra("data");
                tvPrintName.setText(sb.getName());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                getActivity().finish();
            } else {
                // A cancelled device choice resets the label only when there is no login token.
                if (TextUtils.isEmpty(getPresenter().getToken())) {
                    tvPrintName.setText(R.string.pls_choose_print);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DocumentPrintActivity) getActivity();
    }

    @Override
    public void onTaskStart() {

        showLoading("正在处理文件");
        showLoading();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ftpDownLoadResult(FTPInfo ftpInfo) {
        // Events that arrive after the fragment is detached from its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        dismissLoading();
        // Code 4 supplies the downloaded PDF path. Code 1 clears the flag, asks the presenter to
        // prepare a session again, shows a toast, and returns early. Any other code shows and logs
        // errMsg. Every path clears converting.
        if (ftpInfo.code == 4) {
            pdfUri = Uri.fromFile(new File(ftpInfo.filePath));
            loadPdfPageCount(pdfUri);
            bt_preview.setVisibility(View.VISIBLE);
        } else if (ftpInfo.code == 1) {
            converting = false;
            getPresenter().prepareSession();
            SystemUtils.showToast(getContext(), "服务器异常，请重试");
            return;
        } else {
            SystemUtils.showToast(getContext(), ftpInfo.errMsg);
            SystemUtils.logWarn("FTP下载失败: " + ftpInfo.errMsg);
        }
        converting = false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                activity.goBack();
                break;
            case R.id.bt_preview:
                // If no PDF is available yet, Preview starts a new conversion instead of opening
                // the viewer.
                if (converting) {
                    SystemUtils.showToast(getContext(), "正在转换文件格式，请稍后...");
                    return;
                }
                if (!presenter.isPdfUri(getContext(), pdfUri)) {
                    converting = true;
                    getPresenter().uploadFileToServer(fileUri);
                    return;
                }
                activity.showImagePreview(pdfUri);
                break;
            case R.id.re_choose_file:
                activity.openFilePicker();
                break;
            case R.id.re_choose_print:
                // Request code 5 is handled by the non-1 branch in onActivityResult.
                startActivityForResult(new Intent(getActivity(), ChooseDevicesActivity.class), 5);
                break;

            case R.id.bt_print:
                // The checks run in order: a device must exist, no conversion may be pending, a
                // PDF must exist, and the PDF must be in the PDF folder. Only then is the job
                // submitted here.
                if (getPresenter().getDeviceCount() == 0) {
                    SystemUtils.showToast(getContext(), "请先选择打印机");
                    return;
                }
                if (converting) {
                    SystemUtils.showToast(getContext(), "正在转换文件格式，请稍后...");
                    return;
                }
                if (!presenter.isPdfUri(getContext(), pdfUri)) {
                    converting = true;
                    getPresenter().uploadFileToServer(fileUri);
                    return;
                }
                // A printable file that is not in the PDF folder is first copied into it as
                // <currentTimeMillis>.pdf. onFinish then points pdfUri at the copy and submits.
                if (!getPresenter().isInPdfFolder(pdfUri)) {
                    String name = System.currentTimeMillis() + ".pdf";
                    String printPath = getPresenter().getFolderPath(FolderType.PDF) + File.separator + name;
                    getPresenter().copyUriAsync(getContext(), pdfUri, printPath, this);
                    return;
                }
                submitPrintJob();
                break;

            case R.id.bt_jia:
                copies++;
                tvCopies.setText(copies + "");
                break;
            case R.id.bt_jian:
                // The count never goes below 1; tapping minus at 1 only shows a toast.
                if (copies > 1) {
                    copies--;
                    tvCopies.setText(copies + "");
                } else {
                    SystemUtils.showToast(getContext(), "打印最小数量为1份");
                }
                break;

        }
    }

    /**
     * Returns true once the job is handed to printUri. Otherwise it shows the first failing check
     * as a toast and returns false. The checks are: empty start, start above pageCount, empty end,
     * end of 0, end above pageCount, and start above end. For example, with 10 pages, start 3 and
     * end 12 fails on the end check. Integer.parseInt throws NumberFormatException for text that
     * is not an integer, and nothing here catches it.
     */
    private boolean submitPrintJob() {
        String strStart = etStart.getText().toString();
        String msg = null;

        if (TextUtils.isEmpty(strStart)) {
            msg = "请输入开始页";
        } else {
            int start = Integer.parseInt(strStart);
            if (start > pageCount) {
                msg = "开始页超过文档总页数";
            } else {
                String strEnd = etEnd.getText().toString();
                if (TextUtils.isEmpty(strEnd)) {
                    msg = "请输入结束页";
                } else {
                    int end = Integer.parseInt(strEnd);
                    if (end == 0) {
                        msg = "结束页数必须大于0";
                    } else {
                        if (end > pageCount) {
                            msg = "结束页超过文档总页数";
                        } else {
                            if (start > end) {
                                msg = "开始页大于结束页数";
                            } else {
                                int page;
                                //单面或双面
                                page = rgSingle.getCheckedRadioButtonId() == R.id.rb_single ? 0 : 1;
                                int size;
                                //纸张尺寸
                                size = rgSize.getCheckedRadioButtonId() == R.id.rb_a4 ? 0 : 1;
                                //图像方向
                                int direction;
                                direction = rgDirection.getCheckedRadioButtonId() == R.id.rb_direction_h ? 0 : 1;
                                //打印质量
                                int quality = 0;
                                if (rgQuality.getCheckedRadioButtonId() == R.id.rb_standard) {
                                    quality = 0;
                                } else if (rgQuality.getCheckedRadioButtonId() == R.id.rb_economics) {
                                    quality = 1;
                                } else {
                                    quality = 2;
                                }
                                //打印范围
                                int range = rgPage.getCheckedRadioButtonId() == R.id.rb_zy ? 0 : 1;

                                int modal = 1;
                                // start and end are passed whatever the range value is.
                                getPresenter().printUri(pdfUri, copies, quality, size, range, page, modal, start, end, direction);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        SystemUtils.showToast(getContext(), msg);
        return false;
    }

    @Override
    public void showFtpResult(int stage, String msg) {
        // Stage 100 carries a local file path, which becomes pdfUri. Stages 101 and 102 show a
        // toast and log a warning. Any other stage switches the activity to fragment 0 and returns
        // before the flag is cleared.
        if (stage == 100) {

            pdfUri = Uri.fromFile(new File(msg));
            loadPdfPageCount(pdfUri);
            bt_preview.setVisibility(View.VISIBLE);
        } else if (stage == 101) {
            SystemUtils.showToast(getContext(), "下载文件失败");
            SystemUtils.logWarn("HTTP下载失败: " + msg);
        } else if (stage == 102) {
            SystemUtils.showToast(getContext(), msg);
            SystemUtils.logWarn("HTTP下载失败: " + msg);
        } else {
            activity.showFragmentById(0);
            return;
        }
        converting = false;
    }

    @Override
    public void onFinish(String path) {

        // Reached after copyUriAsync; the copy becomes the print source.
        pdfUri = Uri.fromFile(new File(path));
        // The result is ignored; if validation fails, the toast is shown and pdfUri keeps pointing
        // at the copy.
        submitPrintJob();
    }

    @Override
    public void showErrorCode(int code) {
        // Code 3 clears the flag and shows a toast, code 1 switches the activity to fragment 1,
        // and any other code is ignored.
        if (code == 3) {
            converting = false;
            SystemUtils.showToast(getContext(), "服务器转换文件失败，请重试");
        } else if (code == 1) {
            activity.showFragmentById(1);
        }
    }

    @Override
    public void showProgress(int progress) {
        // 0 switches to fragment 0. Any other value shows the matching message from
        // PrinterMessages and switches to fragment 1.
        if (progress == 0) {
            activity.showFragmentById(0);
        } else {
            SystemUtils.showToast(getContext(), PrinterMessages.getDownloadErrorMessage(progress));
            activity.showFragmentById(1);

        }
    }
}
