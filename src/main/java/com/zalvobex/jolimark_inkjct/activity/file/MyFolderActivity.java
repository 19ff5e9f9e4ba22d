/*
 * Lists the contents of one folder in either a list or a grid, chosen by the presenter's show
 * type, and handles delete, share, rename and opening for single items. FileListPresenter owns the
 * files and performs each operation, reporting back through refreshFiles, showOptions,
 * showProgress and onFileSaved, which update the adapter or open other screens. List rows carry a
 * swipe menu, while grid tiles open a popup with the same three actions; both delete routes go
 * through one confirm dialog using selectedPosition and pendingAction 3. The folder is reloaded on
 * every resume.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileGridAdapter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListAdapter2;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileListPresenter;
import com.zalvobex.jolimark_inkjct.activity.file.manage.FileOperationView;
import com.zalvobex.jolimark_inkjct.activity.file.scan.CameraActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.FileMenuPopup;
import app.popup.HintDialog;
import app.popup.RenameDialogFragment;
import app.popup.ShareTypeDialog;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFolderActivity extends PresenterActivity<FileListPresenter>
        implements FileOperationView, OnItemMenuClickListener,
        FileListAdapter.FileListAdapterListener {

    /**
     * Folder path from the "file_path" extra, used for the title, loading, the camera and imports.
     */
    private String          folderPath;
    /**
     * Index of the item waiting for delete confirmation; -1 until a delete action sets it.
     */
    private int             selectedPosition = -1;
    /**
     * Read by bt_confirm: 1 deletes the adapter's selected positions, 2 converts its selected
     * items to PDF, 3 deletes selectedPosition; both delete routes here set 3.
     */
    private int             pendingAction;

    /**
     * Kept as a field so each layout method can change its span count after it has been added.
     */
    private SpaceItemDecoration spaceDecoration;

    /**
     * Holds either a FileGridAdapter or a FileListAdapter2, replaced whenever a layout method
     * runs.
     */
    private FileListAdapter    adapter;
    private HintDialog         deleteDialog;
    private FileMenuPopup      itemMenu;
    private ShareTypeDialog    shareDialog;
    /**
     * One-item list built for the share dialog and read when its buttons are clicked.
     */
    private List<FileInfo>     selectedFiles;

    private SwipeRecyclerView  recyclerView;

    Bundle bundle;

    @Override public int getLayoutId() { return R.layout.activity_my_folder; }

    /**
     * Titles the screen with the folder name, attaches the spacing decoration and picks the
     * layout.
     */
    @Override protected void initView() {
        folderPath = getIntent().getStringExtra("file_path");
        TextView tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(folderPath)) {
            File file = new File(folderPath);
            tvTitle.setText(file.getName());
        }

        // 10 dp converted to pixels is the gap; the span argument is overwritten by whichever
        // layout method runs next.
        spaceDecoration = new SpaceItemDecoration(
                SystemUtils.dpToPx(this, 10), 2);
        recyclerView.addItemDecoration(spaceDecoration);

        // The show type: 0 picks the list layout and any other value the grid.
        if (getPresenter().getShowType() == 0) {
            useListLayout();
        } else {
            useGridLayout();
        }
    }

    @Override protected void initData(Bundle bundle) {
        recyclerView  = findViewById(R.id.recyclerView);
        // Swipe items are built per row, so the menu can depend on the position.
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Rows get no swipe items when getShowType() is 1.
                if (getPresenter().getShowType() == 1) return;
                SwipeMenuItem delItem = new SwipeMenuItem(MyFolderActivity.this);
                delItem.setBackgroundColor(Color.WHITE);
                delItem.setImage(R.drawable.m_del);
                // Item order is delete, share, edit, but row 0 has no share item; there, menu
                // index 1 is edit, which is why the click handler sends index 1 of row 0 to
                // rename.
                rightMenu.addMenuItem(delItem);
                if (position != 0) {
                    SwipeMenuItem shareItem = new SwipeMenuItem(MyFolderActivity.this);
                    shareItem.setBackgroundColor(Color.WHITE);
                    shareItem.setImage(R.drawable.m_share);
                    rightMenu.addMenuItem(shareItem);
                }
                SwipeMenuItem editItem = new SwipeMenuItem(MyFolderActivity.this);
                editItem.setBackgroundColor(Color.WHITE);
                editItem.setImage(R.drawable.m_edit);
                rightMenu.addMenuItem(editItem);
            }
        });
        recyclerView.setOnItemMenuClickListener(this);

        itemMenu = new FileMenuPopup(this);
        itemMenu.setOnMenuClickListener(this);
    }

    @Override protected FileListPresenter createPresenter() {
        return new FileListPresenter(this);
    }

    // ── 布局 ──────────────────────────────────────────────────────
    private void useGridLayout() {
        // Grid mode uses three columns for both the decoration and the layout manager.
        spaceDecoration.setSpanCount(3);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new FileGridAdapter(this, getPresenter());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void useListLayout() {
        // List mode uses a vertical linear layout with the decoration's span count set to 2.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        spaceDecoration.setSpanCount(2);
        adapter = new FileListAdapter2(this, getPresenter());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    // ── 回调 ──────────────────────────────────────────────────────
    @Override public void onSelectionChanged() {
    }

    @Override public void refreshFiles() {
        // Redraws every item after the presenter changes the list.
        adapter.refreshAll();
    }

    /**
     * A single argument removes that one item. Any other count, including none, refreshes
     * everything.
     */
    @Override public void showOptions(int... what) {
        if (what.length == 1) {
            adapter.removeItem(what[0]);
        } else {
            adapter.refreshAll();
        }
    }

    /**
     * A result of 0 means an item was added at the end; any other value shows a generic
     * file-operation error toast.
     */
    @Override public void showProgress(int result) {
        if (result == 0) {
            // On success the last index is passed to insertItem, then to scrollToPosition.
            adapter.insertItem(adapter.getItemCount() - 1);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            SystemUtils.showLongToast(this, "文件操作异常");
        }
    }

    // ── 左滑菜单 ─────────────────────────────────────────────────
    @Override public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        // The swipe menu is closed before acting; menu index 0 is delete and goes through the
        // confirm dialog with pendingAction 3.
        menuBridge.closeMenu();
        int menuPosition = menuBridge.getPosition();
        if (menuPosition == 0) {
            selectedPosition = position;
            pendingAction = 3;
            if (deleteDialog == null) {
                deleteDialog = new HintDialog(this);
                deleteDialog.setOnConfirmClickListener(this);
            }
            deleteDialog.setTitleText(getText(R.string.del_hint));
            deleteDialog.show();
        } else if (menuPosition == 1 && position != 0 && adapter.getItem(position).kind != 3) {
            selectedFiles = new ArrayList<>();
            selectedFiles.add(adapter.getItem(position));
            // The item's image size is shown in the share dialog before the user chooses images or
            // PDF.
            List<String> paths = FileUtils.collectFilePaths(selectedFiles);
            long size = FileUtils.getImageFilesSize(paths);
            if (shareDialog == null) {
                shareDialog = new ShareTypeDialog(this);
                shareDialog.setOnShareClickListener(this);
            }
            shareDialog.setFileSize(size);
            shareDialog.show();
        } else {
            showRenameDialog(position);
        }
    }

    // ── 格子点击 ─────────────────────────────────────────────────
    @Override public void onItemClick(View view, int position) {
        FileInfo file = adapter.getItem(position);
        // The tile's drop-down button opens the item popup with this position and whether the item
        // is kind 3; any other click on the tile opens the file.
        if (view.getId() == R.id.ib_grid_down) {
            itemMenu.setPosition(file.kind == 3, position);
            // The popup is not shown again while it is already open.
            if (!itemMenu.isShowing()) {
                itemMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            openFile(file);
        }
    }

    // ── 重命名 ────────────────────────────────────────────────────
    private void showRenameDialog(final int position) {
        // Opens the rename dialog filled with the current name; the position is captured for the
        // presenter's renameFile call.
        RenameDialogFragment dialog = RenameDialogFragment.newInstance(
                adapter.getItem(position).name, getString(R.string.rename));
        dialog.setListener(new RenameDialogFragment.OnConfirmListener() {
            @Override public boolean onConfirm(String newName) {
                int result = getPresenter().renameFile(position, newName);
                // Result 0 redraws the row and closes any swipe menu; -2 gets the file-exists
                // toast, any other value the generic failure toast, and the boolean returned tells
                // the dialog whether the rename worked.
                if (result == 0) {
                    adapter.notifyItemChanged(position);
                    recyclerView.smoothCloseMenu();
                    return true;
                } else {
                    if (result == -2) {
                        SystemUtils.showLongToast(MyFolderActivity.this, "文件已存在");
                    } else {
                        SystemUtils.showLongToast(MyFolderActivity.this, "重命名失败");
                    }
                    return false;
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "rename");
    }

    // ── 文件夹跳转 ────────────────────────────────────────────────
    private void openFile(FileInfo file) {
        Bundle b = new Bundle();
        b.putString("file_path", file.path);
        b.putInt("file_type", getPresenter().getFileTypeOrdinal(file.name));
        // Kind 0 opens the document screen, kind 1 the PDF viewer, and any other kind another
        // folder screen for that path; file_type comes from the presenter's lookup by name.
        Class<?> targetClass = file.kind == 0 ? MyDocumentActivity.class :
                file.kind == 1 ? PdfActivity.class : MyFolderActivity.class;
        SystemUtils.openActivity(this, targetClass, b);
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Cancelled results are ignored.
        if (res != RESULT_OK) return;
        // The files are marked changed for any OK result before the request code is checked.
        getPresenter().setFileChanged(true);
        // Only request 1, the picture picker, needs more: its "fileList" paths are imported into
        // this folder.
        if (req == 1) {
            getPresenter().importFilesTo(data.getStringArrayListExtra("fileList"), folderPath);
        }
    }

    /**
     * Back closes the screen at once, even while a swipe menu is open.
     */
    @Override public void onBackPressed() { finish(); }

    @Override protected void onResume() {
        super.onResume();
        // Reloads the folder on every resume, which covers the first display and every return from
        // a child screen.
        getPresenter().loadFolder(folderPath);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.fab:
                bundle = new Bundle();
                // The camera gets this folder and ui_type 1, and is started without a request
                // code.
                bundle.putString("folder_path", folderPath);
                bundle.putInt("ui_type", 1);
                SystemUtils.openActivity(this, CameraActivity.class, bundle);
                break;
            case R.id.ib_import_photo:
                // Closes any open swipe menu, then opens the picker for up to 20 pictures with the
                // camera off as request 1.
                recyclerView.smoothCloseMenu();
                Intent intent = new Intent(this, SelectPictureActivity.class);
                intent.putExtra("fileMax", 20);
                intent.putExtra("userCamera", false);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_confirm:
                // Runs the action chosen by pendingAction, then dismisses the dialog whatever that
                // action was.
                if (pendingAction == 1) {
                    getPresenter().deleteFiles(adapter.getSelectedPositions());
                } else if (pendingAction == 2) {
                    getPresenter().convertToPdf(adapter.getSelectedItems());
                } else if (pendingAction == 3) {
                    getPresenter().deleteFile(selectedPosition);
                }
                deleteDialog.dismiss();
                break;
            case R.id.bt_menu_rename:
                itemMenu.dismiss();
                // The popup keeps the position given in setPosition, so it is still readable after
                // dismiss.
                showRenameDialog(itemMenu.getPosition());
                break;
            case R.id.bt_menu_share:
                itemMenu.dismiss();
                selectedFiles = new ArrayList<>();
                // Builds a one-item share list from the popup's position and shows its size, like
                // the swipe share.
                selectedFiles.add(adapter.getItem(itemMenu.getPosition()));
                List<String> paths = FileUtils.collectFilePaths(selectedFiles);
                long size = FileUtils.getImageFilesSize(paths);
                if (shareDialog == null) {
                    shareDialog = new ShareTypeDialog(this);
                    shareDialog.setOnShareClickListener(this);
                }
                shareDialog.setFileSize(size);
                shareDialog.show();
                break;
            case R.id.bt_menu_del:
                itemMenu.dismiss();
                // Stores the popup's position and sets action 3, then shows the shared confirm
                // dialog.
                selectedPosition = itemMenu.getPosition();
                pendingAction = 3;
                if (deleteDialog == null) {
                    deleteDialog = new HintDialog(this);
                    deleteDialog.setOnConfirmClickListener(this);
                }
                deleteDialog.setTitleText(getText(R.string.del_hint));
                deleteDialog.show();
                break;
            case R.id.tv_share_pdf:
                shareDialog.dismiss();
                // Type 0 asks for a PDF that onFileSaved then shares.
                getPresenter().mergeToPdf(0, selectedFiles);
                break;
            case R.id.tv_share_img:
                shareDialog.dismiss();
                SystemUtils.shareFiles(this, selectedFiles);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Type 0 shares the saved PDF at the path, type 1 opens it in PdfActivity, and any other type
     * does nothing.
     */
    @Override public void onFileSaved(int fileType, final String path) {
        if (fileType == 0) {
            SystemUtils.sharePdfFile(this, path);
        } else if (fileType == 1) {
            Bundle b = new Bundle();
            b.putString("file_path", path);
            SystemUtils.openActivity(MyFolderActivity.this, PdfActivity.class, b);
        }
    }
}
