/*
 * Sends one chosen file to a needle printer. The screen shows the file name, the printer serial, a
 * copy count, a paper size grid and a fit option, and submits a conversion task through the
 * presenter. initData loads the file arguments only once a login token exists. onActivityResult
 * handles both the login return (request 1) and the printer picker return (request 5). The
 * presenter reports back through showFtpResult or showErrorCode, and both hand the outcome to the
 * host activity's addFragmentByKey: key 0 with taskId on success, key 1 with a message on failure.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FileUploadPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.PaperSizeAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpView;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TaskSendResult;
import app.util.SystemUtils;

public class NeedlePrintFileFragment extends PresenterFragment<FileUploadPresenter> implements FtpView {

    private TextView tvFileName;
    private TextView tvCopies;
    private TextView tvPrintName;
    private RadioGroup adaptionGroup;
    private Button previewButton;

    private PaperSizeAdapter sizeAdapter;
    private NeedlePrintActivity printActivity;
    /**
     * Serial of the target printer; empty means none is chosen, and submitPrint then stops with a
     * toast.
     */
    private String printerSn;
    /**
     * Starts at 1; the minus button lowers it only while it is above 1, so it never drops below 1.
     */
    private int copies = 1;
    /**
     * Set fresh on each submit and forwarded to the success screen by showFtpResult.
     */
    String taskId = "";
    private Uri fileUri;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_needle_print_file;
    }

    @Override
    protected void initData() {
        // With no token the file arguments are not loaded here. Request code 1 is handled in onActivityResult,
        // which loads them on RESULT_OK and finishes the activity on RESULT_CANCELED.
        if (TextUtils.isEmpty(getPresenter().getToken())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1);
        }else{
            loadFileArgs();
        }
    }

    private void updateFileName(Uri uri) {
        // The name and both type checks all come from the presenter for the same uri.
        tvFileName.setText(presenter.getDisplayName(getContext(), uri));
        // Preview is offered when either check accepts the file. The preview click then chooses
        // between the two preview paths by isImageUri alone.
        if (presenter.isImageUri(getContext(), uri) || presenter.isPdfUri(getContext(), uri)) {
            previewButton.setVisibility(View.VISIBLE);
        } else {
            previewButton.setVisibility(View.GONE);
        }
    }

    private void loadFileArgs() {
        // Reads the Uri that newInstance stored under the same "file_path" key.
        fileUri = getArguments().getParcelable("file_path");
        // The printer chosen here, else the last one printed on (also when the view is rebuilt on
        // return). Shown as the printer name only when non-empty; otherwise the layout's default
        // text stays.
        if (TextUtils.isEmpty(printerSn)) printerSn = getPresenter().getZsCode();
        if(!TextUtils.isEmpty(printerSn)){
            tvPrintName.setText(printerSn);
        }
        updateFileName(fileUri);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        previewButton = view.findViewById(R.id.bt_preview);
        previewButton.setOnClickListener(this);
        view.findViewById(R.id.re_choose_file).setOnClickListener(this);
        view.findViewById(R.id.re_choose_print).setOnClickListener(this);
        view.findViewById(R.id.bt_print).setOnClickListener(this);
        view.findViewById(R.id.bt_jia).setOnClickListener(this);
        view.findViewById(R.id.bt_jian).setOnClickListener(this);

        adaptionGroup = view.findViewById(R.id.rg_adaption);
        RecyclerView recyclerView = view.findViewById(R.id.rv_size);
        // Paper sizes are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(sizeAdapter == null ? sizeAdapter = new PaperSizeAdapter(getContext()) : sizeAdapter); // keeps the size chosen

        tvCopies = view.findViewById(R.id.tv_copies);
        tvCopies.setText(copies + ""); // a view rebuilt on return from a pushed screen shows the copies kept
        tvFileName = view.findViewById(R.id.tv_file_name);
        tvPrintName = view.findViewById(R.id.tv_print_name);
    }

    // 提交打印
    private void submitPrint() {
        if (TextUtils.isEmpty(printerSn)) {
            SystemUtils.showToast(getContext(), "请先选择打印机");
            return;
        }
        // The printer is stored (read back by getZsCode) before the new task is converted.
        getPresenter().saveZsCode(printerSn);
        // The id is the current millisecond clock written as a decimal string.
        taskId = String.valueOf(System.currentTimeMillis());
        // Passes the adapter's selected size position and a fit flag: 0 when rb1 is checked, 1 for
        // any other state, including no button checked.
        getPresenter().convertToImage(printerSn, fileUri, copies, sizeAdapter.getSelectedPosition(), taskId,
                (adaptionGroup.getCheckedRadioButtonId() == R.id.rb1) ? 0 : 1);
    }

    @Override
    protected FileUploadPresenter createPresenter() {
        return new FileUploadPresenter(getActivity());
    }

    @Override
    public void showProgress(int step) {

    }

    @Override
    public void showFtpResult(int oprType, String returnData) {
        // Gson yields null for null or empty input, and that case is reported as a send error.
        TaskSendResult sendResult = YMApp.gson.fromJson(returnData, TaskSendResult.class);
        if (sendResult == null) {
            printActivity.addFragmentByKey(1, "任务发送异常");
            return;
        }
        // Return code 0 means the task was accepted. An absent or empty printer_state list then
        // counts as success.
        if (sendResult.getReturn_code() == 0) {
            if (sendResult.getPrinter_state() == null || sendResult.getPrinter_state().isEmpty()) {
                printActivity.addFragmentByKey(0, taskId);
                return;
            }
            // Only the first printer state is read; status_code 1 is treated as success.
            TaskSendResult.PrinterStateBean stateBean = sendResult.getPrinter_state().get(0);
            if(stateBean.getStatus_code() == 1){
                printActivity.addFragmentByKey(0, taskId);
                return;
            }
            // The failure text puts return_data first; for example, return_data "A" with
            // status_msg "B" gives "A\nB", and an empty status_msg gives just "A".
            String stateMsg = stateBean.getStatus_msg();
            if(TextUtils.isEmpty(stateMsg)){
                stateMsg = sendResult.getReturn_data();
            }else{
                stateMsg = sendResult.getReturn_data() + "\n" + stateMsg;
            }
            printActivity.addFragmentByKey(1, stateMsg);
        } else {
            // Any nonzero return code shows the server's return_msg.
            printActivity.addFragmentByKey(1, sendResult.getReturn_msg());
        }
    }

    @Override
    public void showErrorCode(int code) {
        // Every error code maps to the same network hint.
        printActivity.addFragmentByKey(1, "任务发送异常，请检查网络");
    }

    /**
     * The Uri is carried in the arguments bundle so loadFileArgs can read it back.
     */
    public static NeedlePrintFileFragment newInstance(Uri filePath) {
        NeedlePrintFileFragment fragment =  new NeedlePrintFileFragment();
        Bundle args = new Bundle();
        args.putParcelable("file_path", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NeedlePrintActivity or this cast throws; every navigation call below
        // goes through this reference.
        printActivity = (NeedlePrintActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login screen. Any other request is the printer picker, whose result
        // carries an SBInfo under "data" whose serial becomes the target.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1){
                loadFileArgs();
            }else{
                SBInfo sbInfo = (SBInfo) data.getParcelableExtra("data");
                printerSn = sbInfo.getSn();
                tvPrintName.setText(sbInfo.getSn());
            }
        } else if(resultCode == Activity.RESULT_CANCELED){
            if(requestCode == 1){
                getActivity().finish();
            }else{
                // A cancelled picker with no login token clears the saved printer and resets the
                // label to the prompt text.
                if (TextUtils.isEmpty(getPresenter().getToken())) {
                    getPresenter().saveZsCode("");
                    printerSn = "";
                    tvPrintName.setText(R.string.pls_choose_print);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                printActivity.goBack();
                break;
            case R.id.bt_preview:
                // Images open in an in-app preview fragment; other files go to the activity's
                // preview path.
                if(presenter.isImageUri(getContext(), fileUri)){
                    printActivity.addFragment(ImagePreviewFragment.newInstance(fileUri, 0, true));
                }else{
                    printActivity.showImagePreview(fileUri);
                }
                break;
            case R.id.re_choose_file:
                // Once the activity has marked a file as picked, choosing again does nothing.
                if(printActivity.hasPickedFile){
                    return;
                }
                if(presenter.isImageUri(getContext(), fileUri)){
                    printActivity.showChooseFragment();
                }else{
                    printActivity.openFileChooser();
                }
                break;
            case R.id.re_choose_print:
                Intent intent = new Intent(getActivity(), ChooseNeedlePrintActivity.class);
                // Request 5 is handled by the non-login branch of onActivityResult.
                startActivityForResult(intent, 5);
                break;
            case R.id.bt_print:
                submitPrint();
                break;
            case R.id.bt_jia:
                // There is no upper limit on copies.
                copies++;
                tvCopies.setText(copies + "");
                break;
            case R.id.bt_jian: {
                if (copies > 1) {
                    copies -= 1;
                    tvCopies.setText(copies + "");
                } else {
                    // At 1 the count stays unchanged and a toast shows the minimum.
                    SystemUtils.showToast(getContext(), "打印最小数量为1份");
                }
                break;
            }
        }
    }

}
