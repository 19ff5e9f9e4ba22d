/*
 * Lets the user pick a destination folder for the files passed in the data extra, then moves them
 * there. The folder list comes from FileListPresenter through FileListAdapter2. Tapping a row
 * stores its path as targetDir and asks for confirmation, and the dialog's confirm button triggers
 * moveFiles. The presenter reports back through showProgress, which closes the screen whatever the
 * result.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter2;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileOperationView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.HintDialog;
import app.util.SystemUtils;

import java.io.File;
import java.util.List;

public class MoveActivity extends PresenterActivity<FileListPresenter> implements FileOperationView, FileListAdapter.FileListAdapterListener {

    private SwipeRecyclerView recyclerView;
    private FileListAdapter2 moveAdapter;
    private String targetDir;
    private HintDialog moveDialog;
    private List<String> filePaths;

    @Override
    public int getLayoutId() {
        return R.layout.activity_move;
    }

    @Override
    protected void initView() {
        filePaths = getIntent().getStringArrayListExtra("data");
        moveAdapter = new FileListAdapter2(this, getPresenter());
        moveAdapter.setListener(this);
        recyclerView.setAdapter(moveAdapter);

        // The guard skips loading for a null or empty list. Otherwise the parent directory of the
        // first file is passed to the presenter.
        if (filePaths != null && filePaths.size() > 0) {
            getPresenter().removeFileAndRefresh(new File(filePaths.get(0)).getParent());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.rv_file);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(this, 10)
                , 2));
    }

    @Override
    protected FileListPresenter createPresenter() {
        return new FileListPresenter(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_add:
                getPresenter().addDefaultDirectory();
                // The new directory is announced at position 0 and scrolled into view.
                moveAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                break;
            case R.id.bt_confirm:
                // Reached only after onItemClick has set targetDir and shown this dialog.
                moveDialog.dismiss();
                getPresenter().moveFiles(filePaths, targetDir);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each tap replaces targetDir. The dialog is created once and reused.
        targetDir = moveAdapter.getItem(position).path;
        if (moveDialog == null) {
            moveDialog = new HintDialog(this);
            moveDialog.setOnConfirmClickListener(this);
        }
        moveDialog.setTitleText(getText(R.string.move_hint));
        moveDialog.show();
    }

    @Override
    public void showProgress(int result) {
        // 0 means success and sets RESULT_OK for the caller; any other value finishes without a
        // result.
        if (result == 0) {
            SystemUtils.showToast(this, "移动成功");
            setResult(RESULT_OK);
        } else {
            SystemUtils.showToast(this, "移动失败");
        }
        finish();
    }

    @Override
    public void showOptions(int... ints) {
    }

    @Override
    public void refreshFiles() {
        // Reports the whole current list as inserted, starting at position 0.
        moveAdapter.notifyItemRangeInserted(0, moveAdapter.getItemCount());
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onFileSaved(int type, String path) {

    }
}
