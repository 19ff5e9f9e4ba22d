/*
 * Manages the users of the printer whose serial comes from the "sn" extra. Each row has a
 * right-swipe delete item, and confirming in a dialog removes that user through the presenter. The
 * add button opens SettingPrintUserAddActivity for request 1, and an OK result reloads the list.
 * The adapter is built over the presenter's user list and is refreshed with notifyDataSetChanged
 * when the presenter reports back. initView uses the views found in initData, so initData must run
 * first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.UserListAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.UserListPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.UserListView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.popup.HintDialog;
import app.util.SystemUtils;

///设置用户管理
public class SettingPrintUserActivity extends PresenterActivity<UserListPresenter> implements UserListView, SwipeRefreshLayout.OnRefreshListener, OnItemMenuClickListener {
    private SwipeRecyclerView userList;
    private SwipeRefreshLayout refreshLayout;
    private UserListAdapter adapter;
    private HintDialog dialog;
    /**
     * Set in initView and passed to every load, remove and add, so all of them act on the same
     * printer.
     */
    private String printerSn;

    @Override
    public void onUserListLoaded() {
        // The spinner started in initView or by a pull stops here, when the load is reported.
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserRemoved(int result) {
        // Only result 2 counts as a removal; other values change nothing on screen.
        if (result == 2) {
            SystemUtils.showToast(this, "用户删除成功");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_user;
    }

    @Override
    protected void initView() {
        // The adapter reads the presenter's user list, so the loads and removals it makes show up
        // after notifyDataSetChanged.
        adapter = new UserListAdapter(this, getPresenter().getUsers());
        userList.setAdapter(adapter);
        printerSn = getIntent().getStringExtra("sn");
        getPresenter().loadUsers(printerSn);
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userList = findViewById(R.id.recyclerView);

        userList.setLayoutManager(new LinearLayoutManager(this));
        userList.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.line_color)));//添加分割线
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.start_color, R.color.end_color);
        refreshLayout.setOnRefreshListener(this);
        // Adds one item to the right menu for every view type, so the delete item is always at
        // menu position 0, which onItemClick checks.
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(SettingPrintUserActivity.this);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setWidth(SystemUtils.dpToPx(SettingPrintUserActivity.this, 80));
                deleteItem.setBackgroundColorResource(R.color.sys_red);
                deleteItem.setText(R.string.delete);
                deleteItem.setTextColor(ContextCompat.getColor(SettingPrintUserActivity.this, R.color.sys_white));
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        userList.setSwipeMenuCreator(mSwipeMenuCreator);
        userList.setOnItemMenuClickListener(this);
    }

    @Override
    public void onItemClick(SwipeMenuBridge bridge, int position) {
        // The swipe menu is closed before the dialog opens, so the row is not left open behind it.
        bridge.closeMenu();
        int menuPosition = bridge.getPosition();
        if (menuPosition == 0) {
            // The dialog is built once and then reused; its confirm button comes back to onClick
            // as R.id.bt_confirm.
            if (dialog == null) {
                dialog = new HintDialog(this);
                dialog.setTitleText("确定删除该用户吗？");
                dialog.setOnConfirmClickListener(SettingPrintUserActivity.this);
            }
            // Carries the row index to the confirm handler. A swipe on row 3 stores 3, and
            // confirming calls removeUser(3, printerSn).
            dialog.setDialogId(position);
            dialog.show();
        }
    }

    @Override
    protected UserListPresenter createPresenter() {
        return new UserListPresenter(this);
    }

    @Override
    public void onRefresh() {
        // The spinner shown by the pull stops in onUserListLoaded.
        getPresenter().loadUsers(printerSn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add screen (request 1) triggers a reload; a cancelled add
        // leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 1) {
            getPresenter().loadUsers(printerSn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_add:
                Bundle bundle = new Bundle();
                bundle.putString("sn", printerSn);
                SystemUtils.openActivityForResult(this, SettingPrintUserAddActivity.class, 1, bundle);
                break;
            case R.id.bt_confirm:
                // Reads the row stored when the dialog was shown, not the current scroll or
                // selection.
                int position = dialog.getDialogId();
                getPresenter().removeUser(position, printerSn);
                dialog.dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the view from the presenter before teardown, so results that arrive afterwards
        // are not sent to this finished screen.
        getPresenter().detachView();
        super.onDestroy();
    }
}
