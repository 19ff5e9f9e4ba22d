/*
 * Shows the app's file list as a list or a grid, and lets the user open, rename, delete, share,
 * sort, search, import, merge into PDF and photograph files. A FileListPresenter holds the file
 * data and does the file work, and this fragment turns user events into presenter calls and
 * redraws the adapter when the presenter calls back through refreshFiles, showProgress,
 * showOptions or onFileSaved. Most clicks, including those from the popups and dialogs, are routed
 * into one onClick and told apart by view id. Delete and share need two steps: pendingAction,
 * selectedPosition and selectedItems hold the first choice until the confirm or share button is
 * pressed. Loading starts only once the view exists, the page is visible and read-storage
 * permission is granted.
 */
package com.zalvobex.jolimark_inkjct.activity.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.server.file.FileInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.FileMenuPopup;
import app.popup.HintDialog;
import app.popup.RenameDialogFragment;
import app.popup.ShareTypeDialog;
import app.popup.SortPopup;
import app.util.FileUtils;
import app.util.PermissionUtil;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表管理界面
 */
public class MyFileFragment extends PresenterFragment<FileListPresenter> implements FileOperationView,
        OnItemMenuClickListener, FileListAdapter.FileListAdapterListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRecyclerView recyclerView;
    /**
     * Replaced with a new FileGridAdapter or FileListAdapter2 on every switch between grid and
     * list, so selection state does not survive a mode change.
     */
    private FileListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private FloatingActionButton fab;

    private LinearLayout emptyLayout;
    private LinearLayout functionLayout;

    private HintDialog deleteDialog;
    private ShareTypeDialog shareDialog;
    private FileMenuPopup fileMenuPopup;
    private SortPopup sortPopup;

    private LinearLayout bottomLayout;

    private View backButton;
    private ImageButton showButton;
    private TextView titleText;
    private Button chooseAllButton;

    /**
     * 待确认删除的单个文件位置
     */
    private int selectedPosition = -1;
    /**
     * Says what the delete dialog's confirm button does: 1 deletes the selected positions, 2
     * converts the selection to PDF, 3 deletes the file at selectedPosition.
     */
    private int pendingAction;
    /**
     * Files picked by the most recent share action, kept so the share dialog's image or PDF button
     * knows what to send.
     */
    private List<FileInfo> selectedItems;

    Intent intent;
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private MainActivity mainActivity;
    /**
     * Makes loadFiles open the permission settings only the first time the read permission is
     * found missing.
     */
    private boolean permissionSettingsOpened;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_file;
    }

    @Override
    protected void initData() {
        // The creator is set here and asks the presenter for the show type each time a menu is
        // built, so switching modes later needs no change here.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(this);
        // 默认列表布局
        itemDecoration = new SpaceItemDecoration(SystemUtils.dpToPx(getContext(), 10), 2);
        // The one decoration instance stays attached; showListMode and showGridMode only change
        // its span count, so it must exist before either of them runs.
        recyclerView.addItemDecoration(itemDecoration);
        // Throughout this class a zero getShowType() is treated as list layout and any other
        // value as grid layout. showListMode sets show type 0 and showGridMode sets 1.
        if (getPresenter().getShowType() == 0){
            //默认列表模式
            showListMode();
        }else {
            showGridMode();
        }
    }

    /**
     * Created in initData and then reused, with its span count set to 2 for list and 3 for grid.
     */
    SpaceItemDecoration itemDecoration;

    @Override
    protected void initView(View view,Bundle savedInstanceState) {
        // Every clickable view registers this fragment, so all of these end up in onClick.
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_del).setOnClickListener(this);
        view.findViewById(R.id.tv_change_pdf).setOnClickListener(this);
        view.findViewById(R.id.ib_create_folder).setOnClickListener(this);
        view.findViewById(R.id.ib_search).setOnClickListener(this);
        view.findViewById(R.id.ib_sort).setOnClickListener(this);
        view.findViewById(R.id.ib_edit).setOnClickListener(this);
        view.findViewById(R.id.ib_import_photo).setOnClickListener(this);

        showButton = view.findViewById(R.id.ib_show);
        showButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        titleText = view.findViewById(R.id.tv_title);
        // The title shows a count of zero until refreshFiles or showOptions puts in the
        // presenter's count.
        titleText.setText(String.format(getString(R.string.all_files), 0));
        chooseAllButton = view.findViewById(R.id.bt_choose_all);
        chooseAllButton.setOnClickListener(this);
        chooseAllButton.setVisibility(View.GONE);
        bottomLayout = view.findViewById(R.id.lin_bottom);
        emptyLayout = view.findViewById(R.id.lin_empty);
        functionLayout = view.findViewById(R.id.lin_function);
        // 拍照按钮
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.start_color, R.color.end_color);
        // initData uses recyclerView and showButton, so these assignments must already have run
        // when it is called.
        recyclerView = view.findViewById(R.id.rv_file);

        sortPopup = new SortPopup(getContext());
        // The sort popup's option rows and the file menu's buttons report back to onClick, which
        // is where the lin_*_sort_* and bt_menu_* branches come from.
        sortPopup.setSortListener(this);
        fileMenuPopup = new FileMenuPopup(getContext());
        fileMenuPopup.setOnMenuClickListener(this);
    }

    /**
     * The items are added in the order delete, share, rename, which gives the menu positions 0, 1
     * and 2 that the swipe onItemClick checks.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // 仅列表模式显示侧滑菜单
            if (getPresenter().getShowType() != 0) {
                // In grid mode no items are added, so rows cannot be swiped open.
                return;
            }

            // 删除菜单
            SwipeMenuItem delItem = new SwipeMenuItem(getContext());
            // -1 as an ARGB color int is opaque white.
            delItem.setBackgroundColor(-1);
            delItem.setImage(R.drawable.m_del);
            rightMenu.addMenuItem(delItem);

            // 分享菜单
            SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
            shareItem.setBackgroundColor(-1);
            shareItem.setImage(R.drawable.m_share);
            rightMenu.addMenuItem(shareItem);

            // 重命名菜单
            SwipeMenuItem renameItem = new SwipeMenuItem(getContext());
            renameItem.setBackgroundColor(-1);
            renameItem.setImage(R.drawable.m_edit);
            rightMenu.addMenuItem(renameItem);

        }
    };



    @Override
    public void onPermissionResult(boolean granted) {
        super.onPermissionResult(granted);
        if (!granted) {
            SystemUtils.showLongToast(getContext(), "权限申请失败，相机功能无法使用");
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        // The menu is closed before any dialog opens, so the row does not stay swiped open behind
        // it.
        menuBridge.closeMenu();

        // 菜单序号：0 删除，1 分享，其余重命名
        int direction = menuBridge.getPosition();

        if (direction == 0) {
            // Only the position is stored here; the delete itself runs when the dialog's
            // bt_confirm reaches onClick with pendingAction 3.
            selectedPosition = position;
            pendingAction = 3;
            if (deleteDialog == null) {
                deleteDialog = new HintDialog(getContext());
                deleteDialog.setOnConfirmClickListener(this);
            }
            deleteDialog.setTitleText(getText(R.string.del_hint));
            deleteDialog.show();
        } else if (direction == 1) {
            List<FileInfo> items = new ArrayList<>();
            items.add(adapter.getItem(position));
            selectedItems = items;
            // A size of zero stops here with a toast, and no share dialog is shown; selectedItems
            // has already been replaced even then.
            long size = FileUtils.getImageFilesSize(FileUtils.collectFilePaths(items));
            if (size == 0) {
                SystemUtils.showToast(getContext(), "当前文件夹内容为空");
                return;
            }
            if (shareDialog == null) {
                shareDialog = new ShareTypeDialog(getContext());
                shareDialog.setOnShareClickListener(this);
            }
            shareDialog.setFileSize(size);
            shareDialog.show();
        } else {
            // 重命名
            showRenameDialog(position);
        }


    }

    private void showGridMode() {
        // 网格显示
        itemDecoration.setSpanCount(3);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new FileGridAdapter(getContext(), getPresenter());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        showButton.setImageResource(R.drawable.s_list_show);
        // Storing type 1 switches off the swipe menus and makes later redraws call
        // fillPagePadding.
        getPresenter().setShowType(1);
    }

    private void showListMode() {
        // 列表显示
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list uses a LinearLayoutManager, yet the decoration is still given a span count of
        // 2.
        itemDecoration.setSpanCount(2);
        adapter = new FileListAdapter2(getContext(), getPresenter());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        showButton.setImageResource(R.drawable.s_grid_show);
        getPresenter().setShowType(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when SelectPictureActivity is started for import; the
        // picked paths arrive in the fileList extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
            getPresenter().importFiles(fileList);
        }
    }

    @Override
    protected FileListPresenter createPresenter() {
        return new FileListPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh spinner stays on until the presenter calls refreshFiles, which turns
        // it off.
        getPresenter().refreshList();
    }

    @Override
    public void onItemClick(View view, int position) {
        FileInfo info = adapter.getItem(position);
        // The ib_grid_down button on an item opens the file menu popup; a click anywhere else on
        // the item opens the file.
        if (view.getId() == R.id.ib_grid_down) {
            // kind 3 marks a folder, and the popup is told this along with the position so
            // bt_menu_* handlers can read it back later.
            boolean folder = info.kind == 3;
            fileMenuPopup.setPosition(folder, position);
            // Prevents a second showAtLocation while the popup is already up.
            if (!fileMenuPopup.isShowing()) {
                fileMenuPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return;
        }
        //不同的文件执行相应的点击事件
        openFile(info);
    }

    private void updateEmptyView() {
        // The empty placeholder is shown only when the adapter has no items; otherwise it is
        // hidden.
        emptyLayout.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    private void showRenameDialog(final int position) {
        // The dialog opens with the item's current name filled in.
        RenameDialogFragment fragment = RenameDialogFragment
                .newInstance(adapter.getItem(position).name, getString(R.string.rename));
        fragment.setListener(new RenameDialogFragment.OnConfirmListener() {
            @Override
            public boolean onConfirm(String dirName) {
                // The presenter returns 0 on success, -2 if the name is already taken, and any
                // other value on another failure; true is returned only on success.
                int errorCode = getPresenter().renameFile(position, dirName);
                if (errorCode == 0) {
                    // Only the renamed row is redrawn, and any open swipe menu is closed.
                    adapter.notifyItemChanged(position);
                    recyclerView.smoothCloseMenu();
                    return true;
                } else if (errorCode == -2) {
                    SystemUtils.showToast(getContext(), "文件已存在");
                } else {
                    SystemUtils.showToast(getContext(), "重命名失败");
                }
                return false;
            }
        });
        fragment.show(getChildFragmentManager(), "rename");
    }

    private void showCreateFolderDialog() {
        RenameDialogFragment fragment = RenameDialogFragment
                .newInstance("", getString(R.string.create_folder));
        fragment.setListener(new RenameDialogFragment.OnConfirmListener() {
            @Override
            public boolean onConfirm(String dirName) {
                // Uses the same error codes as renaming: 0 success, -2 already exists, anything
                // else a failure.
                int errorCode = getPresenter().createFolder(dirName);
                if (errorCode == 0) {
                    // In list mode one row is inserted at position 0 and scrolled to; in grid mode
                    // the presenter's page padding is filled again first and then the whole grid
                    // is redrawn.
                    if (getPresenter().getShowType() == 0) {
                        adapter.insertItem(0);
                        recyclerView.scrollToPosition(0);
                    } else {
                        getPresenter().fillPagePadding();
                        adapter.refreshAll();
                    }
                    updateEmptyView();
                    return true;
                } else if (errorCode == -2) {
                    SystemUtils.showToast(getContext(), "文件夹已存在");
                } else {
                    SystemUtils.showToast(getContext(), "文件夹创建失败");
                }
                return false;
            }
        });
        fragment.show(getChildFragmentManager(), "rename");
    }

    private void openFile(FileInfo info) {
        Bundle extras = new Bundle();
        extras.putString("file_path", info.path);
        // The file type is worked out by the presenter from the file name and sent as an int.
        extras.putInt("file_type", getPresenter().getFileTypeOrdinal(info.name));
        // kind 0 opens MyDocumentActivity, kind 1 opens PdfActivity, and any other kind (3 is a
        // folder) opens MyFolderActivity.
        if (info.kind == 0) {
            SystemUtils.openActivity(getActivity(), MyDocumentActivity.class, extras);
        } else if (info.kind == 1) {
            SystemUtils.openActivity(getActivity(), PdfActivity.class, extras);
        } else {
            SystemUtils.openActivity(getActivity(), MyFolderActivity.class, extras);
        }
    }

    @Override
    public void refreshFiles() {
        // 目录结构发生变化
        if (getPresenter().getShowType() == 1) {
            getPresenter().fillPagePadding();
        }
        adapter.refreshAll();
        // Turns off the spinner that loadFiles or pull-to-refresh turned on.
        refreshLayout.setRefreshing(false);
        updateEmptyView();
        // The title count comes from countVisibleFiles, not from the adapter item count.
        titleText.setText(String.format(getString(R.string.all_files), getPresenter().countVisibleFiles()));
    }

    @Override
    public void showProgress(int state) {
        // On state 0 a row is inserted at the current last index and scrolled to, and any
        // selection is cleared; any other state only shows an error toast. Both cases then update
        // the empty view.
        if (state == 0) {
            adapter.insertItem(adapter.getItemCount() - 1);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            adapter.selectAll(false);
        } else {
            SystemUtils.showToast(getContext(), "文件操作异常");
        }
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_create_folder) {//新建文件夹
            recyclerView.smoothCloseMenu();
            showCreateFolderDialog();
        } else if (id == R.id.ib_show) {//显示模式切换
            recyclerView.smoothCloseMenu();
            // Padding is filled before switching to grid, and removeSpacers is called before
            // switching to list, so the data matches the layout the new adapter expects.
            if (getPresenter().getShowType() == 0) {
                getPresenter().fillPagePadding();
                showGridMode();
            } else {
                getPresenter().removeSpacers();
                showListMode();
            }
        } else if (id == R.id.ib_sort) {//排序
            recyclerView.smoothCloseMenu();
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            } else {
                // The same button opens and closes the popup.
                sortPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                recyclerView.smoothCloseMenu();
            }
        } else if (id == R.id.ib_import_photo) {//选择图片进行导入
            recyclerView.smoothCloseMenu();
            intent = new Intent(getActivity(), SelectPictureActivity.class);
            // Caps the picker at 20 files; the result comes back in onActivityResult under request
            // code 1.
            intent.putExtra("fileMax", 20); //最大选择文件数量
            intent.putExtra("userCamera", false);
            startActivityForResult(intent, 1);
        } else if (id == R.id.lin_name_sort_up) {
            // Name-ascending passes 1 and name-descending passes 0, while the date options pass 0
            // for ascending and 1 for descending. The item count does not change, so every row is
            // just rebound in place.
            getPresenter().sortByName(1);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            sortPopup.dismiss();
        } else if (id == R.id.lin_name_sort_down) {
            getPresenter().sortByName(0);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            sortPopup.dismiss();
        } else if (id == R.id.lin_time_sort_up) {
            getPresenter().sortByDate(0);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            sortPopup.dismiss();
        } else if (id == R.id.lin_time_sort_down) {
            getPresenter().sortByDate(1);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            sortPopup.dismiss();
        } else if (id == R.id.ib_search) {//搜索
            recyclerView.smoothCloseMenu();
            intent = new Intent(getActivity(), SearchFileActivity.class);
            // The search screen gets the presenter's whole file list as the data extra.
            intent.putExtra("data", getPresenter().getFileList());
            startActivity(intent);
        } else if (id == R.id.ib_edit) {//编辑
            titleText.setText(String.format(getString(R.string.choose_num), 0));
            recyclerView.smoothCloseMenu();
            backButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
            chooseAllButton.setText(R.string.choose_all);
            // Edit mode calls switchEditMode(false) on entry and exitEditMode calls
            // switchEditMode(true) on exit.
            mainActivity.switchEditMode(false);
            // 进入编辑模式
            adapter.setAllSelected(true);
        } else if (id == R.id.ib_back) {//取消编辑模式
            exitEditMode();
        } else if (id == R.id.fab) {//浮动按钮，打开相机
            openCamera();
        } else if (id == R.id.tv_share) {//底部分享选中文件
            // Sharing from edit mode: no selection shows a toast, a single PDF is shared directly,
            // and otherwise at least one convertible file must be in the selection before the
            // image-size share dialog opens.
            selectedItems = adapter.getSelectedItems();
            if (selectedItems.size() < 1) {
                SystemUtils.showToast(getContext(), "请至少选择一个文件");
                return;
            }else if (selectedItems.size() == 1 && FileUtils.isPdfPath(selectedItems.get(0).path)) {
                SystemUtils.sharePdfFile(getContext(), selectedItems.get(0).path);
                return;
            }else if (!getPresenter().hasConvertibleFile(adapter.getSelectedItems())) {
                SystemUtils.showToast(getContext(), "多文件分享只能分享图片");
                return;
            }
            long size = FileUtils.getImageFilesSize(FileUtils.collectFilePaths(selectedItems));
            if (shareDialog == null) {
                shareDialog = new ShareTypeDialog(getContext());
                shareDialog.setOnShareClickListener(this);
            }
            shareDialog.setFileSize(size);
            shareDialog.show();
        } else if (id == R.id.tv_del) {//删除选中文件
            // Multiple delete works on adapter positions, and pendingAction 1 makes bt_confirm
            // pass them to deleteFiles.
            if (adapter.getSelectedPositions().size() < 1) {
                SystemUtils.showToast(getContext(), "请至少选择一个文件");
                return;
            }
            pendingAction = 1;
            if (deleteDialog == null) {
                deleteDialog = new HintDialog(getContext());
                deleteDialog.setOnConfirmClickListener(this);
            }
            deleteDialog.setTitleText(getText(R.string.del_hint));
            deleteDialog.show();
        } else if (id == R.id.tv_change_pdf) {//转pdf
            if (!getPresenter().hasConvertibleFile(adapter.getSelectedItems())) {
                SystemUtils.showToast(getContext(), "请至少选择一个图片文件");
                return;
            }
            // Option 1 makes onFileSaved open the merged PDF in PdfActivity; option 0, used by the
            // share dialog, shares it instead.
            getPresenter().mergeToPdf(1, adapter.getSelectedItems());//0：分享 1：跳转
        } else if (id == R.id.bt_choose_all) {//全选按钮
            // The button's own label serves as the toggle state: if it reads the cancel text,
            // everything is deselected, otherwise everything is selected.
            if (chooseAllButton.getText().toString().equals(getText(R.string.cancel).toString())) {
                adapter.selectAll(false);
                chooseAllButton.setText(R.string.choose_all);
            } else {
                adapter.selectAll(true);
                chooseAllButton.setText(R.string.cancel);
            }
            titleText.setText(String.format(getString(R.string.choose_num), adapter.getSelectedCount()));
        } else if (id == R.id.tv_share_img) {//分享dialog---分享图片
            // shareDialog exists here because these buttons belong to it, and it is created before
            // it is first shown.
            shareDialog.dismiss();
            // selectedItems is whatever the last share trigger stored, whether the swipe menu, the
            // bottom bar or the file menu.
            SystemUtils.shareFiles(getContext(), selectedItems);
        } else if (id == R.id.tv_share_pdf) {//分享dialog--分享pdf
            shareDialog.dismiss();
            getPresenter().mergeToPdf(0, selectedItems);
        } else if (id == R.id.bt_confirm) {//delete dialog
            // One dialog is used for every confirmation, and pendingAction chooses which presenter
            // call runs.
            if (pendingAction == 1) {//删除多个文件
                getPresenter().deleteFiles(adapter.getSelectedPositions());
            } else if (pendingAction == 2) {//转pdf
                getPresenter().convertToPdf(adapter.getSelectedItems());
            } else if (pendingAction == 3) {//删除单个
                getPresenter().deleteFile(selectedPosition);
            }
            deleteDialog.dismiss();
        } else if (id == R.id.bt_menu_rename) {//menu rename
            fileMenuPopup.dismiss();
            // The position is the one given to the popup through setPosition in the item click
            // handler, read after the popup is dismissed.
            showRenameDialog(fileMenuPopup.getPosition());
        } else if (id == R.id.bt_menu_del) {//menu delete
            fileMenuPopup.dismiss();
            selectedPosition = fileMenuPopup.getPosition();
            pendingAction = 3;
            if (deleteDialog == null) {
                deleteDialog = new HintDialog(getContext());
                deleteDialog.setOnConfirmClickListener(this);
            }
            deleteDialog.setTitleText(getText(R.string.del_hint));
            deleteDialog.show();
        } else if (id == R.id.bt_menu_share) {//menu 分享
            fileMenuPopup.dismiss();
            // The item is wrapped as a one-element selection so the share dialog buttons treat it
            // like a multi-select share.
            List<FileInfo> items = new ArrayList<>();
            items.add(adapter.getItem(fileMenuPopup.getPosition()));
            selectedItems = items;
            long size = FileUtils.getImageFilesSize(FileUtils.collectFilePaths(items));
            if (shareDialog == null) {
                shareDialog = new ShareTypeDialog(getContext());
                shareDialog.setOnShareClickListener(this);
            }
            shareDialog.setFileSize(size);
            shareDialog.show();
        }
    }

    /**
     * 打开相机拍摄文件界面
     */
    private void openCamera() {
        ((MainActivity) getActivity()).requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // The camera screen starts only from the grant callback.
                intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
            }
        }, R.string.permiss_tip, Manifest.permission.CAMERA);
    }

    @Override
    public void onFileSaved(int option, String filePath) {
        // option 0 shares the saved PDF, option 1 opens it in PdfActivity, and other values do
        // nothing.
        if (option == 0) {
            SystemUtils.sharePdfFile(getContext(), filePath);
        } else if (option == 1) {
            Bundle extras = new Bundle();
            extras.putString("file_path", filePath);
            SystemUtils.openActivity(getActivity(), PdfActivity.class, extras);
        }
    }

    @Override
    public void showOptions(int... positions) {
        // With one position in list mode only that row is removed; in grid mode, or with several
        // positions, the padding is refilled where needed and everything is redrawn. For example,
        // showOptions(4) in list mode calls removeItem(4).
        if (positions.length == 1) {
            if (getPresenter().getShowType() == 0) {
                adapter.removeItem(positions[0]);
            } else {
                getPresenter().fillPagePadding();
                adapter.refreshAll();
            }
        } else {
            if (getPresenter().getShowType() == 1) {
                getPresenter().fillPagePadding();
            }
            adapter.refreshAll();
        }
        updateEmptyView();
        // After any removal the title shows the presenter's new visible-file count.
        titleText.setText(String.format(getString(R.string.all_files), getPresenter().countVisibleFiles()));
    }

    /**
     * 判断是否需要刷新列表
     */
    private void loadFiles() {
        // Both onResume and setUserVisibleHint call this, and the view-created and visible checks
        // let whichever of them comes last do the load. After the first load it reloads only while
        // the files are marked changed.
        if (isViewCreated && isVisibleToUser) {
            // After the first load, coming back to the page does nothing unless the presenter
            // reports changed files.
            if (isDataLoaded && !getPresenter().isFileChanged()) {
                return;
            }
            // Without read-storage permission nothing is loaded; the permission settings are
            // opened once instead.
            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The spinner shown here is turned off by refreshFiles when the presenter
                // finishes.
                refreshLayout.setRefreshing(true);
                getPresenter().refreshList();
                isDataLoaded = true;
                // The changed flag is cleared as soon as the refresh is requested, so a later
                // change sets it again for the next visit.
                getPresenter().setFileChanged(false);
            } else if (!permissionSettingsOpened) {
                permissionSettingsOpened = true;
                PermissionUtil.openPermissionSettings(getContext());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
    }

    // 编辑模式是否退出
    public boolean exitEditMode() {
        // isAllSelected serves as the edit-mode flag here, set by setAllSelected(true) in the
        // ib_edit branch. The return value tells the caller whether edit mode was actually left.
        if (adapter.isAllSelected()) {
            adapter.setAllSelected(false);
            backButton.setVisibility(View.GONE);
            chooseAllButton.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
            titleText.setText(String.format(getString(R.string.all_files), getPresenter().countVisibleFiles()));
            bottomLayout.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            // The button is made visible and then shown through the FloatingActionButton's own
            // show().
            fab.show();
            mainActivity.switchEditMode(true);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectionChanged() {
        // The adapter calls this on every selection change, so the title shows the selected count
        // while in edit mode.
        titleText.setText(String.format(getString(R.string.choose_num), adapter.getSelectedCount()));
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility changes from the pager also go through loadFiles, which loads only when the
        // view is created as well.
        loadFiles();
    }

}
