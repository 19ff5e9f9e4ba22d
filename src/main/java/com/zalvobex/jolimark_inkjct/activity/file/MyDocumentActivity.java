/*
 * Shows the images of one document folder as a two-column grid and runs actions on them: share,
 * convert to PDF, delete, move, print, save to the gallery and jigsaw. FilePresenter holds the
 * file list, and the adapter is built over the list returned by getPresenter().getFiles(). Child
 * screens started for a result (request codes 1 to 5) and presenter callbacks arriving through
 * onTaskFinished both call markFileChanged, and onResume reloads the folder only while that mark
 * is set. A long click or the edit button enters select mode and swaps the bottom bars; back
 * leaves select mode before it closes the screen.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.DocumentAdapter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FilePresenter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileView;
import com.zalvobex.jolimark_inkjct.activity.file.scan.CameraActivity;
import com.zalvobex.jolimark_inkjct.activity.file.scan.MultiplePrintActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.HintDialog;
import app.popup.MorePopup;
import app.popup.ShareTypeDialog;
import app.util.ImageLoader;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDocumentActivity extends PresenterActivity<FilePresenter>
        implements FileView, DocumentAdapter.ItemActionListener {

    /**
     * Folder path from the "file_path" extra, used for the title, every load and reload, and the
     * folder delete once no files remain.
     */
    private String   filePath;
    /**
     * File type from the intent, default 0; it is only passed on to the preview and camera
     * screens.
     */
    private int      fileType;
    /**
     * Tracks the select-all button state; bt_choose_all flips it, while task code 3 and request
     * code 3 reset it to false along with the button label.
     */
    private boolean  allSelected  = false;
    /**
     * Read by the bt_confirm branch to decide what the shared confirm dialog does; the delete
     * button sets it to 1 before showing that dialog.
     */
    private int      pendingAction; // 1=删除 2=转PDF

    /**
     * Files the current action applies to, captured when a button is pressed and read later when
     * the share or confirm dialog reports its click, so it must be set before those dialogs are
     * shown.
     */
    private List<FileInfo> selectedFiles;

    private DocumentAdapter adapter;
    /**
     * Popup holding move, save and jigsaw; its buttons report to this activity's onClick, and each
     * of those branches dismisses it.
     */
    private MorePopup       moreMenu;
    private ShareTypeDialog shareDialog;
    private HintDialog      deleteDialog;

    private RecyclerView    recyclerView;
    private Button          chooseAllButton;
    private LinearLayout    bottomBar1;  // 默认状态下底栏
    private LinearLayout    bottomBar2;  // 编辑状态下底栏

    /**
     * Scratch extras for the next screen launch, rebuilt before every use.
     */
    Bundle bundle;

    @Override
    public int getLayoutId() { return R.layout.activity_my_document; }

    /**
     * Reads the intent extras, titles the screen with the last segment of the folder path, and
     * starts the first load.
     */
    @Override protected void initView() {
        filePath = getIntent().getStringExtra("file_path");
        fileType = getIntent().getIntExtra("file_type", 0);

        TextView tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(filePath)) {
            tvTitle.setText(new File(filePath).getName());
        }

        // This is the first load. onResume reloads only once the presenter reports isFileChanged().
        getPresenter().loadFiles(filePath);
    }

    /**
     * Registers this activity as click listener for both bottom bars and the share-all button,
     * then builds the grid and the more popup.
     */
    @Override protected void initData(Bundle bundle) {
        recyclerView      = findViewById(R.id.recyclerView);

        findViewById(R.id.tv_share_all).setOnClickListener(this);

        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_import).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_change_pdf).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_print).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);

        chooseAllButton   = findViewById(R.id.bt_choose_all);
        bottomBar1        = findViewById(R.id.lin_bottom1);
        bottomBar2        = findViewById(R.id.lin_bottom2);

        // The adapter is handed the presenter's file list, which later code reads and appends to
        // through getPresenter().getFiles().
        adapter = new DocumentAdapter(this, getPresenter().getFiles());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // 10 dp converted to pixels for this device is the gap between tiles.
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                SystemUtils.dpToPx(this, 10), 1));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        moreMenu = new MorePopup(this);
        moreMenu.setOnMenuClickListener(this);
    }

    @Override protected FilePresenter createPresenter() { return new FilePresenter(this); }

    /**
     * The files are marked changed before every case, so unknown codes still get it. Codes: 0
     * conversion done, 1 reload the folder, 2 delete done, 3 clear the selection, 4 saved.
     */
    @Override public void onTaskFinished(int what) {
        getPresenter().markFileChanged();
        switch (what) {
            case 0: SystemUtils.showLongToast(this,"转换成功"); break;
            // Code 1 reloads the same folder through changeDirectory.
            case 1: getPresenter().changeDirectory(filePath); break;
            case 2:
                SystemUtils.showLongToast(this,"删除成功");
                adapter.notifyDataSetChanged();
                // If the delete left nothing to show, deleteFile runs on the folder path and
                // the screen closes.
                if (getPresenter().getFiles().size() == 0) {
                    getPresenter().deleteFile(filePath);
                    finish();
                }
                break;
            case 3:
                // Code 3 unchecks every item, puts the button label back to select-all and redraws
                // the grid.
                adapter.setAllChecked(false);
                allSelected = false;
                chooseAllButton.setText("全选");
                adapter.notifyDataSetChanged();
                break;
            case 4: SystemUtils.showLongToast(this,"保存成功"); break;
        }
    }

    // ── Adapter 回调 ──────────────────────────────────────────────
    @Override public void onItemClick(int position) {
        // Opens the preview for a result with request code 4; the position travels as "type" and
        // comes back under the same key, so case 4 can refresh just that tile.
        FileInfo file = adapter.getItem(position);
        bundle = new Bundle();
        bundle.putString("file_path", file.path);
        bundle.putInt("file_type", fileType);
        bundle.putInt("type", position);
        SystemUtils.openActivityForResult(this, ImagePreviewActivity.class, 4, bundle);
    }

    /**
     * A long click only enters select mode; returning true consumes the event so no plain click
     * follows.
     */
    @Override public boolean onItemLongClick(int position) {
        switchEditMode(true);
        return true;
    }

    /**
     * After each load the selection is cleared, so checks from the previous list do not carry over
     * to new positions.
     */
    @Override public void onFilesLoaded() { adapter.resetSelection(); }

    @Override public void showEmptyResult(int position) {
        // The position argument is ignored; any call shows the same out-of-memory failure toast.
        SystemUtils.showLongToast(this,"操作失败，内存不足");
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Cancelled or failed results are dropped before anything is marked; every OK result marks
        // the files changed so onResume reloads them.
        if (res != RESULT_OK) return;
        FilePresenter p = getPresenter();
        p.markFileChanged();
        switch (req) {
            // Request 1 passes the returned "file_path" to toggleItemByName on the adapter.
            case 1: adapter.toggleItemByName(data.getStringExtra("file_path")); break;
            case 2:
                // Request 2 is the picture picker; its "fileList" paths are imported into this
                // folder.
                p.importFiles(data.getStringArrayListExtra("fileList"), filePath);
                break;
            case 3:
                // Request 3 is the move screen; the select-all state is reset and the folder
                // reloaded, since moved files have left it.
                allSelected = false;
                chooseAllButton.setText("全选");
                p.changeDirectory(filePath);
                break;
            case 4:
                getPresenter().markFileChanged();
                // "type" is the tile position sent by onItemClick; a "data" value of 0 means only
                // that tile changed, any other value means the file set changed.
                int glidePosition = data.getIntExtra("type", 0);
                int resultType = data.getIntExtra("data", 0);
                if (resultType == 0) {
                    adapter.refresh(glidePosition);
                } else {
                    // A list of exactly one entry counts as the last file. With size 1, 1 - 1 ==
                    // 0, so the folder is deleted and the screen closes instead of reloading.
                    if (p.getFiles().size() - 1 == 0) {
                        p.deleteFile(filePath);
                        finish();
                    } else {
                        p.changeDirectory(filePath);
                    }
                }
                break;
            case 5:
                String path = data.getStringExtra("file_path");
                // The jigsaw result is appended at the end. The new last index is inserted and
                // scrolled to; for example, going from 5 to 6 files gives 5.
                p.getFiles().add(new FileInfo(new File(path)));
                adapter.notifyItemInserted(p.getFiles().size() - 1);
                // Scrolls using the adapter's count, which after the insert is the new list size.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                break;
        }
    }

    // ── 状态切换 ──────────────────────────────────────────────────
    private void switchEditMode(boolean mode) {
        // True shows the select-all button and the edit bar and hides the default bar; false does
        // the reverse. The selection itself is left as it is.
        adapter.setSelectMode(mode);
        chooseAllButton.setVisibility(mode ? View.VISIBLE : View.GONE);
        bottomBar1.setVisibility(mode ? View.GONE : View.VISIBLE);
        bottomBar2.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    @Override public void onBackPressed() {
        // In select mode back only leaves that mode and keeps the screen open.
        if (adapter.isSelectMode()) {
            switchEditMode(false);
            return;
        }
        // 延迟清理图片缓存
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                ImageLoader.clearImageCache(MyDocumentActivity.this);
                System.gc();
            }
        }, 500);
        finish();
    }

    // ── 点击事件 ──────────────────────────────────────────────────
    @Override public void onClick(View v) {
        // One handler serves the bottom bars, the more popup and both dialogs, since all register
        // this activity as their click listener.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_add: // 新建（相机）
                bundle = new Bundle();
                // The camera gets the presenter's parent of the folder path and ui_type 2; it is
                // started without a request code, so no result from it arrives here.
                bundle.putString("folder_path", getPresenter().getParentPath(filePath));
                bundle.putInt("file_type", fileType);
                bundle.putInt("ui_type", 2);
                SystemUtils.openActivity(this, CameraActivity.class, bundle);
                break;
            case R.id.tv_import: // 添加（相册）
                bundle = new Bundle();
                // The picker allows up to 20 pictures with the camera off; its result arrives as
                // request 2.
                bundle.putInt("fileMax", 20);
                bundle.putBoolean("userCamera", false);
                SystemUtils.openActivityForResult(this, SelectPictureActivity.class, 2, bundle);
                break;
            case R.id.tv_edit: // 编辑 → 切换底栏
                switchEditMode(true);
                break;
            case R.id.tv_share: // 分享选中
                selectedFiles = adapter.getSelectedItems();
                // An empty selection shows a toast and returns before any dialog opens; the same
                // check guards every selection-based action below.
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                shareSelected();
                break;
            case R.id.tv_share_all: // 分享全部
                // Sharing all uses the presenter's whole list and has no empty check.
                selectedFiles = getPresenter().getFiles();
                shareSelected();
                break;
            case R.id.tv_change_pdf: // 转PDF
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                // Passes 1, while tv_share_pdf passes 0; onFileSaved opens PdfActivity for type 1
                // and shares the PDF for type 0.
                getPresenter().exportPdf(1, selectedFiles);
                break;

            case R.id.tv_move: // 移动
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                ArrayList<String> movePaths = new ArrayList<>();
                // Selected paths go to MoveActivity as "data"; its OK result arrives as request 3.
                for (FileInfo f : selectedFiles) movePaths.add(f.path);
                bundle = new Bundle();
                bundle.putStringArrayList("data", movePaths);
                SystemUtils.openActivityForResult(this, MoveActivity.class, 3, bundle);
                moreMenu.dismiss();
                break;
            case R.id.tv_delete: // 删除
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                // Sets the delete action, builds the confirm dialog once with this activity as
                // listener, and resets its title each time before showing it.
                pendingAction = 1;
                if (deleteDialog == null) {
                    deleteDialog = new HintDialog(this);
                    deleteDialog.setOnConfirmClickListener(this);
                }
                deleteDialog.setTitleText(getText(R.string.del_hint));
                deleteDialog.show();
                break;
            case R.id.tv_print: // 打印
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                ArrayList<String> printPaths = new ArrayList<>();
                // Selected paths go to the print screen as "data"; it is started without a result.
                for (int j = 0; j < selectedFiles.size(); j++) printPaths.add(selectedFiles.get(j).path);
                bundle = new Bundle();
                bundle.putStringArrayList("data", printPaths);
                SystemUtils.openActivity(this, MultiplePrintActivity.class, bundle);
                break;
            case R.id.tv_more: // 更多
                // Shows the more popup anchored to the bottom with a 10 px vertical offset.
                moreMenu.showAtLocation(v, Gravity.BOTTOM, 0, 10);
                break;
            // ── 更多弹窗 ──────────────────────────────────────────
            case R.id.tv_export: // 保存到本地
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                getPresenter().saveToGallery(selectedFiles);
                moreMenu.dismiss();
                break;
            case R.id.tv_pt: // 拼图
                selectedFiles = adapter.getSelectedItems();
                if (selectedFiles.size() == 0) {
                    SystemUtils.showLongToast(this, "请至少选择一个文件");
                    return;
                }
                // Jigsaw takes one to four images; five or more are refused with a toast, and the
                // output comes back as request 5.
                if (selectedFiles.size() > 4) {
                    SystemUtils.showLongToast(this, "拼图功能最多只能选择四张图片");
                    return;
                }
                moreMenu.dismiss();
                ArrayList<String> jigsawPaths = new ArrayList<>();
                for (int j = 0; j < selectedFiles.size(); j++) jigsawPaths.add(selectedFiles.get(j).path);
                bundle = new Bundle();
                bundle.putStringArrayList("data", jigsawPaths);
                SystemUtils.openActivityForResult(this, JigsawPreviewActivity.class, 5, bundle);
                break;

            // ── 对话框 ────────────────────────────────────────────
            case R.id.bt_confirm:
                // Acts on the selectedFiles captured when the dialog was opened; the dialog is
                // dismissed whatever pendingAction holds.
                if (pendingAction == 1) {
                    getPresenter().deleteFiles(selectedFiles);
                    moreMenu.dismiss();
                } else if (pendingAction == 2) {
                    getPresenter().convertFilesToPdf(selectedFiles);
                }
                deleteDialog.dismiss();
                break;
            case R.id.bt_choose_all:
                // Each press flips between all and none and switches the label between cancel and
                // select-all to match.
                allSelected = !allSelected;
                chooseAllButton.setText(allSelected ? "取消" : "全选");
                adapter.setAllChecked(allSelected);
                break;
            case R.id.tv_share_img:
                shareDialog.dismiss();
                // Image sharing sends the captured files directly, with no conversion.
                SystemUtils.shareFiles(this, selectedFiles);
                break;
            case R.id.tv_share_pdf:
                shareDialog.dismiss();
                // PDF sharing asks for an export with type 0, and onFileSaved then shares the
                // file.
                getPresenter().exportPdf(0, selectedFiles);
                break;
            default:
                // Ids not handled here fall through to the base class handler.
                super.onClick(v);
                break;
        }
    }

    // ── 分享弹窗 ──────────────────────────────────────────────────
    private void shareSelected() {
        // Builds the share dialog once, then sums the image sizes of selectedFiles and shows that
        // total; selectedFiles must already be set.
        if (shareDialog == null) {
            shareDialog = new ShareTypeDialog(this);
            shareDialog.setOnShareClickListener(this);
        }
        List<String> paths = FileUtils.collectFilePaths(selectedFiles);
        long size = FileUtils.getImageFilesSize(paths);
        shareDialog.setFileSize(size);
        shareDialog.show();
    }

    /**
     * Type 0 shares the PDF at the path, type 1 opens it in PdfActivity, and any other type does
     * nothing.
     */
    @Override public void onFileSaved(int fileType, final String path) {
        if (fileType == 0) {
            SystemUtils.sharePdfFile(this, path);
        } else if (fileType == 1) {
            Bundle b = new Bundle();
            b.putString("file_path", path);
            SystemUtils.openActivity(MyDocumentActivity.this, PdfActivity.class, b);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Reloads on return from child screens, skipped unless the files are marked changed.
        // initView does the first load.
        if (getPresenter().isFileChanged()) {
            getPresenter().loadFiles(filePath);
        }
    }
}
