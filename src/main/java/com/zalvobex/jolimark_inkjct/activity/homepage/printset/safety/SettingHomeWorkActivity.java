/*
 * Lists the devices bound to the printer whose serial comes from the "sn" intent extra, and
 * unbinds one after the user confirms in a dialog. initData builds the list and the dialog.
 * initView then asks the presenter to load and shows the spinner, and it relies on refreshLayout
 * having been set by initData first. Results come back through onBindResult, where type 1 is a
 * finished load and type 2 a finished unbind. The adapter is built from the presenter's device
 * list, so removals go through the presenter before the adapter is notified.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.DeviceBindView;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.DeviceListAdapter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.DeviceListPresenter;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.recycler.SpaceItemDecoration;

import app.popup.HintDialog;
import app.util.SystemUtils;

///解除绑定
public class SettingHomeWorkActivity extends PresenterActivity<DeviceListPresenter> implements DeviceBindView, DeviceListAdapter.OnDeviceClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Index of the device picked by the last click. The confirm button copies it into
     * unbindPosition, which the unbind result uses.
     */
    int position = 0;//解绑那个
    /**
     * Kept apart from position so that a device click while an unbind request is pending does not
     * change which row onBindResult removes.
     */
    private int unbindPosition = 0;
    SwipeRefreshLayout refreshLayout;
    DeviceListAdapter adapter;
    private LinearLayout emptyView;
    HintDialog dialog;
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_homework_printer;
    }

    @Override
    protected void initView() {
        getPresenter().loadBoundDevices(getIntent().getStringExtra("sn"));
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int space = SystemUtils.dpToPx(this, 10);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        // The adapter reads rows from the presenter's device list, so loadBoundDevices and
        // removeDevice change what it shows once it is notified.
        adapter = new DeviceListAdapter(this, getPresenter().getDevices());
        adapter.setOnDeviceClickListener(this);
        recyclerView.setAdapter(adapter);
        // With no item animator, the full-range change notified after a removal redraws rows
        // without animating each one.
        recyclerView.setItemAnimator(null);
        emptyView = findViewById(R.id.lin_empty);


        dialog=new HintDialog(this);
        dialog.setHintText("提示");
        dialog.setTitleText("是否解除该功课打印机用户?");
        // Confirm clicks come back to this activity's onClick as R.id.bt_confirm.
        dialog.setOnConfirmClickListener(this);
    }

    @Override
    protected DeviceListPresenter createPresenter() {
        return new DeviceListPresenter(this);
    }

    @Override
    public void onDeviceClick(View view, int index) {
        position = index;
        dialog.show();
    }

    @Override
    public void onRefresh() {
        getPresenter().loadBoundDevices(getIntent().getStringExtra("sn"));
        // The empty view stays hidden during a reload; a type 1 result shows it again if the list
        // is still empty.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onBindResult(int type, int result) {
        // Only result 1 counts as success; any other value just stops the spinner below.
        if (result == 1) {
            if (type == 1) {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            } else if (type == 2) {
                // The row is removed from the presenter's list before the adapter hears of it, so
                // getItemCount already reflects the removal.
                getPresenter().removeDevice(unbindPosition);
                adapter.notifyItemRemoved(unbindPosition);
                // Rebinds every remaining row so that click indices match the shortened list; with
                // three devices and index 1 unbound, the old row 2 becomes row 1 and reports 1
                // when clicked.
                adapter.notifyItemRangeChanged(0,adapter.getItemCount());
                SystemUtils.showToast(this, "解除绑定成功");
            }
        }
        // Runs for every type and result, so a failed load or unbind never leaves the spinner
        // turning.
        refreshLayout.setRefreshing(false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm:
                unbindPosition = position;
                getPresenter().unbindDevice(unbindPosition, getIntent().getStringExtra("sn"));
                dialog.dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
