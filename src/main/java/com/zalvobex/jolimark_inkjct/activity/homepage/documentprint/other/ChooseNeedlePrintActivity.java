/*
 * Shows the user's printers in a pull-to-refresh list and returns the tapped one to the caller.
 * The presenter holds the printer list the adapter is built from, and loadPrinters asks it for
 * data. It reports back through showLoading, which refreshes the count hint and the list, and
 * through showDeviceList, which ends the spinner and toggles the empty view. Without a login token
 * a login button is shown. Returning from LoginActivity with a token hides the button and reloads
 * the list.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.SystemUtils;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.SetGuideActivity;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceListAdapter;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceListView;
import com.zalvobex.jolimark_inkjct.activity.init.setup.PrinterListPresenter;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

public class ChooseNeedlePrintActivity extends PresenterActivity<PrinterListPresenter> implements DeviceListView,
        SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private TextView hintView;
    private SwipeRecyclerView recyclerView;
    private DeviceListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private Button loginButton;

    @Override
    public void showNoDevice() {
        SystemUtils.openActivity(this, SetGuideActivity.class, null);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showLoading() {
        // Called as printers arrive: the hint shows how many the presenter now holds, and the
        // adapter, built from getPrinters() in initView, is redrawn.
        hintView.setText("下拉刷新," + "已搜索"
                + getPresenter().getPrinters().size() + "台打印机");
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_choose_devices;
    }

    @Override
    protected void initView() {
        // Relies on initData having already found loginButton and recyclerView.
        if (TextUtils.isEmpty(getPresenter().getToken())) {
            showLoginButton();
        } else {
            hideLoginButton();
        }
        recyclerView.setOnItemClickListener(this);
        adapter = new DeviceListAdapter(this, getPresenter().getPrinters());
        recyclerView.setAdapter(adapter);
        loadPrinters();
        // The spinner is started by hand because a load started from code does not trigger
        // SwipeRefreshLayout's own indicator; only a user swipe does.
        showRefreshing();
    }

    /** The printers this screen lists: the user's cloud printers (ChooseDevicesActivity adds the LAN ones). */
    protected void loadPrinters() {
        getPresenter().requestUser535Printers();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        hintView = findViewById(R.id.tv_hint);
        refreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SystemUtils.dpToPx(this, 10.0F), 2));
        refreshLayout.setColorSchemeResources(R.color.start_color, R.color.end_color);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout = findViewById(R.id.lin_empty);
        loginButton = findViewById(R.id.bt_login);
    }

    public void showLoginButton() {
        loginButton.setVisibility(View.VISIBLE);
    }

    public void hideLoginButton() {
        loginButton.setVisibility(View.GONE);
    }

    @Override
    protected PrinterListPresenter createPresenter() {
        return new PrinterListPresenter(this);
    }

    @Override
    public void showConnectFailed() {

    }

    @Override
    public void showDeviceList() {
        refreshLayout.setRefreshing(false);
        // The empty layout shows whenever adapter.getItemCount() is not positive.
        emptyLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadPrinters();
    }

    @Override
    public void goMainForLocal() {
        showLoginButton();
    }

    @Override
    public void showDevice(SBInfo data) {

    }

    @Override
    public void onItemClick(View parent, int position) {
        SBInfo item = adapter.getDevice(position);
        // A printer with status 4 is rejected with a toast and the screen stays open; any other
        // status is returned.
        if (item.getPrinter_status() == 4) {
            SystemUtils.showToast(this, "打印机已离线");
            return;
        }
        Intent data = new Intent();
        // The caller reads the chosen SBInfo from the data extra of this RESULT_OK intent.
        data.putExtra("data", item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showDeviceDetail(SBInfo item) {
    }

    @Override
    public void showMessage(String message) {
        super.showLoading(message);
    }

    @Override
    public void showConnecting() {
        super.showLoading();
    }

    @Override
    public void hideConnecting() {
        dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started from onClick. The button is hidden only if a token
        // now exists, but the printers are reloaded either way.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (!TextUtils.isEmpty(getPresenter().getToken())) {
                hideLoginButton();
            }
            loadPrinters();
            showRefreshing();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onStop() {
        // Stops the refresh spinner and updates the empty view on leaving, so a load still pending
        // does not leave the indicator running on return.
        showDeviceList();
        super.onStop();
    }
}
