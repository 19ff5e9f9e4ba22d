/*
 * Drives the home screen: an ad banner, the user's apps, bound printers and featured apps, all
 * under a swipe-to-refresh layout. Each section is loaded by a presenter request with a numeric
 * code, and the presenter answers through onLoadFinished, which shows or hides the section and
 * refreshes its adapter. The adapters wrap lists owned by the presenter's HomePageInfo, which the
 * presenter clears and refills in place. A scanned QR code is reduced to a printer code and bound.
 * A successful bind sets the persisted refresh flag that onResume and onVisibilityChanged check
 * before reloading.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvobex.banner.Banner;
import com.zalvobex.banner.listener.PageSelectListener;
import com.zalvobex.banner.loader.ImageViewLoader;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.NeedlePrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.DocumentPrintActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.ELableStartActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingPrinterActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.RelationAppActivity;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.activity.js.H5Activity;
import com.zalvobex.jolimark_inkjct.activity.js.H5ScanCodeActivity;
import com.zalvobex.jolimark_inkjct.activity.login.LoginActivity;
import com.zalvobex.jolimark_inkjct.base.BaseActivity.PermissionCallback;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.DividerItemDecoration;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.popup.HintDialog;
import app.util.ImageLoader;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends PresenterFragment<HomePagePresenter> implements MoreAppView, PageSelectListener,
        SwipeRefreshLayout.OnRefreshListener {
    private Banner bannerView;
    private LinearLayout myAppLayout;
    private LinearLayout myDeviceLayout;
    private LinearLayout addDeviceLayout;
    private LinearLayout centerAppLayout;
    private SwipeRefreshLayout refreshLayout;

    private AppListAdapter centerAppAdapter;
    private AppListAdapter myAppAdapter;
    private HomeDeviceAdapter myPrinterAdapter;

    /**
     * Printer code parsed from the last scan. It is kept until the bind answer arrives, so
     * onStatusChanged can pass it on as the serial number.
     */
    private String printerCode;
    /**
     * Created on first use by startScan and then reused. onClick dismisses it after its confirm
     * button opens the login screen.
     */
    private HintDialog loginDialog;
    /**
     * App tapped in the user's app grid. It is set before its status request (code 6), so onError
     * can open it when the answer comes back.
     */
    private HomePageInfo.AppInfo selectedApp;

    /**
     * Obtained in onCreate. openH5Page skips its task search while this is null.
     */
    private ActivityManager activityManager;

    /**
     * Wires the three adapters to the presenter's HomePageInfo lists. The click handlers look
     * items up in those same lists by position, so rows and indexes stay aligned only while the
     * presenter mutates the lists in place.
     */
    private void setupAdapters(RecyclerView rvMyApp, RecyclerView rvMyPrinters, RecyclerView rvCenterApps) {
        myAppAdapter = new AppListAdapter(getContext(), getPresenter().getHomePageInfo().userApp);
        rvMyApp.setAdapter(myAppAdapter);
        myAppAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap does not open the app directly. The status request (code 6) decides, and
                // its answer reaches onError.
                selectedApp = getPresenter().getHomePageInfo().userApp.get(position);
                getPresenter().loadAppStatus(selectedApp.AppId);
            }
        });

        myPrinterAdapter = new HomeDeviceAdapter(getContext(), getPresenter().getHomePageInfo().userPrinters);
        rvMyPrinters.setAdapter(myPrinterAdapter);
        myPrinterAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomePageInfo.PrinterInfo printerInfo = getPresenter().getHomePageInfo().userPrinters.get(position);
                Intent intent = new Intent(getContext(), SettingPrinterActivity.class);
                // Both name and sn carry the printer code. Request 3 makes onActivityResult reload
                // the printer list with a loading indicator when the settings screen returns OK.
                intent.putExtra("name", printerInfo.PrinterCode);
                intent.putExtra("sn", printerInfo.PrinterCode);
                intent.putExtra("type", printerInfo.PrinterType);
                startActivityForResult(intent, 3);
            }
        });

        centerAppAdapter = new AppListAdapter(getContext(), getPresenter().getHomePageInfo().centerApp);
        rvCenterApps.setAdapter(centerAppAdapter);
        centerAppAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomePageInfo.AppInfo item = getPresenter().getHomePageInfo().centerApp.get(position);
                Intent intent = new Intent(getContext(), H5Activity.class);
                // AppId -2 marks the "more" tile that the presenter appends when more than three
                // featured apps arrive.
                if (item.AppId == -2) {
                    intent = new Intent(getContext(), MoreAppActivity.class);
                    startActivity(intent);
                } else {
                    String detailUrl = item.AppIntroduction;
                    if (TextUtils.isEmpty(detailUrl)) {
                        return;
                    }
                    intent.putExtra("data", detailUrl);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Full reload used after login and when a refresh is due. It restarts banner autoplay and
     * shows the spinner, which onLoadFinished turns off when ads arrive or a load fails. Without a
     * token, the user's sections are hidden and the add-device prompt is shown.
     */
    private void reloadHomeData() {
        bannerView.startAutoPlay();
        refreshLayout.setRefreshing(true);
        if (!TextUtils.isEmpty(getPresenter().getToken())) {
            getPresenter().loadUserPrinters(false);
        } else {
            myAppLayout.setVisibility(View.GONE);
            myDeviceLayout.setVisibility(View.GONE);
            addDeviceLayout.setVisibility(View.VISIBLE);
        }
        getPresenter().loadAds(false);
        getPresenter().loadHomeApps(false);
    }


    /**
     * Scanning needs a login and the camera permission. Without a token, the lazily created dialog
     * asks the user to log in. The cast assumes the fragment is hosted by MainActivity, which runs
     * the permission request, and the scan result returns under request code 2.
     */
    private void startScan() {
        if (TextUtils.isEmpty(getPresenter().getToken())) {
            if (loginDialog == null) {
                loginDialog = new HintDialog(getContext());
                loginDialog.setOnConfirmClickListener(this);
                loginDialog.setTitleText("请先登录");
            }
            loginDialog.show();
            return;
        }
        ((MainActivity) getActivity()).requestPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getContext(), H5ScanCodeActivity.class);
                startActivityForResult(intent, 2);
            }
        }, R.string.permiss_tip, Manifest.permission.CAMERA);
    }

    /**
     * Reached from onError(1). AppIds 1, 2 and 3 open built-in print screens. Any other id opens
     * its LinkUrl through openH5Page, or, when that is empty, its introduction page in a plain
     * H5Activity.
     */
    private void openSelectedApp() {
        Intent intent = new Intent(getContext(), H5Activity.class);
        Intent targetIntent;
        int appId = selectedApp.AppId;
        if (appId == 1) {
            targetIntent = new Intent(getContext(), DocumentPrintActivity.class);
        } else if (appId == 2) {
            targetIntent = new Intent(getContext(), NeedlePrintActivity.class);
        } else if (appId == 3) {
            targetIntent = new Intent(getContext(), ELableStartActivity.class);
        } else {
            String linkUrl = selectedApp.LinkUrl;
            if (TextUtils.isEmpty(linkUrl)) {
                intent.putExtra("data", selectedApp.AppIntroduction);
                startActivity(intent);
            } else {
                openH5Page(selectedApp.AppId, selectedApp.AppName, linkUrl, selectedApp.IconUrl);
            }
            return;
        }
        startActivity(targetIntent);
    }


    /**
     * Reuses an open web-app task instead of starting a duplicate. A scan screen on top of a task
     * is always brought forward. An H5Activity is brought forward only when its launch intent
     * carries the same type, name and data extras as this call. Otherwise a new H5Activity starts
     * in its own task through NEW_DOCUMENT and MULTIPLE_TASK. The extras set below are the ones
     * the search reads back, so their keys must stay in step.
     */
    private void openH5Page(int type, String name, String url, String headUrl) {
        if (activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            for (ActivityManager.AppTask task : appTaskList) {
                // The task search runs only from API 23. Below that, the loop matches nothing and
                // a new page is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                    if (info.topActivity == null) {
                        continue;
                    }
                    if (info.topActivity.getClassName().equals(H5ScanCodeActivity.class.getName())) {
                        task.moveToFront();
                        SystemUtils.logDebug("H5ScanCodeActivity moveToFront");
                        return;
                    }
                    if (info.topActivity.getClassName().equals(H5Activity.class.getName())) {
                        Intent intent = info.baseIntent;
                        int printType = intent.getIntExtra("type", 0);
                        String printName = intent.getStringExtra("name");
                        String printUrl = intent.getStringExtra("data");
                        if (printType == type && name.equals(printName) && url.equals(printUrl)) {
                            SystemUtils.logDebug("moveToFront: " + printName);
                            task.moveToFront();
                            return;
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(getContext(), H5Activity.class);
        intent.putExtra("data", url);
        intent.putExtra("name", name);
        intent.putExtra("headurl", headUrl);
        intent.putExtra("type", type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    /**
     * Called for bind (5) and app status (6) answers with result 0. The server message is passed
     * on with print_type -1.
     */
    @Override
    public void showMessage(String msg) {
        Intent intent = new Intent(getContext(), RelationAppActivity.class);
        intent.putExtra("print_type", -1);
        intent.putExtra("data", msg);
        startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        bannerView = view.findViewById(R.id.banner);
        view.findViewById(R.id.bt_sm).setOnClickListener(this);
        myAppLayout = view.findViewById(R.id.lin_my_app);
        myDeviceLayout = view.findViewById(R.id.lin_my_device);
        centerAppLayout = view.findViewById(R.id.lin_center_app);
        addDeviceLayout = view.findViewById(R.id.lin_add_dev);
        view.findViewById(R.id.tv_add_dev).setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView rvAppList = view.findViewById(R.id.rv_my_app);
        rvAppList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        RecyclerView rvMyDevice = view.findViewById(R.id.rv_my_device);
        rvMyDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMyDevice.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(getContext(), R.color.line_color)));
        RecyclerView rvCenterApps = view.findViewById(R.id.rv_center_app);
        rvCenterApps.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // The banner starts from the ads the presenter read from the preferences cache in
        // attachView, so it has images before the network answers. onLoadFinished with code 0
        // replaces them.
        List<HomePageInfo.ADInfo> adList = getPresenter().getAdList();
        List<String> images = new ArrayList<>();
        if (adList.size() > 0) {
            for (HomePageInfo.ADInfo item : adList) {
                images.add(item.AdImgUrl);
            }
        }

        bannerView.setImages(images);
        bannerView.setImageLoader(new ImageViewLoader() {
            @Override
            public void display(Context context, Object path, ImageView imageView) {
                ImageLoader.loadObjectImage(context, path, imageView, R.drawable.img_ads_default);
            }
        });
        bannerView.setOnPageSelectListener(this);
        bannerView.setIndicatorGravity(6);
        bannerView.start();
        setupAdapters(rvAppList, rvMyDevice, rvCenterApps);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        super.onPermissionResult(granted);
        if (!granted) {
            SystemUtils.showLongToast(getContext(), "权限申请失败，相机功能无法使用");
        }
    }

    /**
     * Receives the app status from request 6. A value of 1 opens selectedApp, and a failed status
     * request also arrives as 1, so the app still opens when the request fails. Any other value
     * reloads the user's app list with a loading indicator.
     */
    @Override
    public void onError(int arg) {
        if (arg == 1) {
            openSelectedApp();
        } else {
            SystemUtils.logDebug("该应用已下架");
            getPresenter().loadRelationApps(true);
        }
    }

    @Override
    protected HomePagePresenter createPresenter() {
        return new HomePagePresenter(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled screens change nothing. Request 1 is login, 2 the
        // QR scan and 3 the printer settings screen.
        if (resultCode == -1) {
            if (requestCode == 1) {
                reloadHomeData();
            } else if (requestCode == 2) {
                // 从扫码结果中提取打印机编号
                printerCode = data.getStringExtra("data");
                // Branches are tried in order and the first match wins. Any text of 10 to 13
                // characters therefore reaches only this branch, even a URL or one with a hyphen.
                // A leading letter is dropped: "A123456789" (10 chars) becomes "123456789".
                if (printerCode.length() >= 10 && printerCode.length() < 14) {
                    char temp = printerCode.charAt(0);
                    if ((temp >= 'A' && temp <= 'Z') || (temp >= 'a' && temp <= 'z')) {
                        printerCode = printerCode.substring(1, printerCode.length());
                    }
                } else if (printerCode.contains("http://fapiao.vendor.example/Invoice/Printer") || printerCode.contains("https://fapiao.vendor.example/Invoice/Printer")) {
                    // For the invoice printer URL, the code is the last path segment.
                    printerCode = printerCode.substring(printerCode.lastIndexOf("/") + 1, printerCode.length());
                } else if (printerCode.contains("PrinterCode=")) {
                    // 12 is the length of "PrinterCode=". The value runs to the next '&' or to the
                    // end, so "x?PrinterCode=AB12&t=1" gives "AB12".
                    printerCode = printerCode.substring(printerCode.indexOf("PrinterCode=") + 12);

                    int end = printerCode.indexOf("&");
                    if (end >= 0) {
                        printerCode = printerCode.substring(0, end);
                    }
                } else if (printerCode.contains("https://we.qq.com/d/") || printerCode.contains("http://we.qq.com/d/")) {
                    printerCode = printerCode.substring(printerCode.lastIndexOf("#") + 1, printerCode.length());
                } else if (printerCode.contains("-")) {
                    // The part before the first hyphen is kept only when it has at least 10
                    // characters, so "12345678901234-02" becomes "12345678901234". Text that
                    // matches no branch is bound unchanged.
                    String[] arr = printerCode.split("-");
                    if (arr[0].length() >= 10) {
                        printerCode = arr[0];
                    }
                }
                // The answer arrives as request 5. Success calls onStatusChanged, and result 0
                // calls showMessage.
                getPresenter().bindPrinter(printerCode);
            } else if (requestCode == 3) {
                getPresenter().loadUserPrinters(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void onRefresh() {
        getPresenter().loadAds(false);
        getPresenter().loadHomeApps(false);
        if (!TextUtils.isEmpty(getPresenter().getToken())) {
            getPresenter().loadUserPrinters(false);
        } else {
            myAppLayout.setVisibility(View.GONE);
            myDeviceLayout.setVisibility(View.GONE);
            addDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void goMainForLocal() {
        myAppLayout.setVisibility(View.GONE);
        myDeviceLayout.setVisibility(View.GONE);
        addDeviceLayout.setVisibility(View.VISIBLE);
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The scan button and the add-device link both start a scan. bt_confirm is the login
        // dialog's button; it is routed here because startScan registers this fragment as the
        // dialog's listener.
        switch (view.getId()) {
            case R.id.bt_sm:
            case R.id.tv_add_dev:
                startScan();
                break;
            case R.id.bt_confirm:
                SystemUtils.openActivity(getActivity(), LoginActivity.class, null);
                loginDialog.dismiss();
                break;
        }
    }

    @Override
    public void onPageSelected(int index) {
        // The index goes straight into the presenter's ad list. This matches the banner images
        // because both initView and onLoadFinished build them from that list in the same order.
        String clickUrl = getPresenter().getAdList().get(index).AdDetailsUrl;
        if (TextUtils.isEmpty(clickUrl)) return;
        Intent intent = new Intent(getContext(), H5Activity.class);
        intent.putExtra("data", clickUrl);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the view exists and the page is visible. The flag is then cleared, so
        // the next resume does not reload again.
        if (isViewCreated && isVisibleToUser) {
            if (getPresenter().isNeedRefresh()) {
                reloadHomeData();
                getPresenter().setNeedRefresh(false);
            }
        }
    }

    @Override
    public void onLoadFinished(int result, int requestCode) {
        // -1 comes from the presenter when the ads or app list requests fail, and only the spinner
        // is stopped.
        if (result == -1) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Any other result marks data as loaded, which stops onVisibilityChanged from reloading on
        // later visits.
        isDataLoaded = true;
        // Code 0 is ads, 1 the user's apps, 2 printers and 3 featured apps. Among answers that
        // arrive, only the ads answer stops the spinner.
        if (requestCode == 0) {
            List<String> images = new ArrayList<>();
            List<HomePageInfo.ADInfo> adList = getPresenter().getAdList();
            for (HomePageInfo.ADInfo item : adList) {
                images.add(item.AdImgUrl);
            }
            bannerView.update(images);
            refreshLayout.setRefreshing(false);
        } else if (requestCode == 1) {
            if (getPresenter().getHomePageInfo().userApp.size() > 0) {
                myAppLayout.setVisibility(View.VISIBLE);
            } else {
                myAppLayout.setVisibility(View.GONE);
            }
            myAppAdapter.notifyDataSetChanged();
        } else if (requestCode == 2) {
            HomePageInfo homePageInfo = getPresenter().getHomePageInfo();
            if (homePageInfo.userPrinters.size() > 0) {
                myDeviceLayout.setVisibility(View.VISIBLE);
                addDeviceLayout.setVisibility(View.GONE);
            } else {
                myDeviceLayout.setVisibility(View.GONE);
                addDeviceLayout.setVisibility(View.VISIBLE);
            }
            myPrinterAdapter.notifyDataSetChanged();
        } else if (requestCode == 3) {
            centerAppLayout.setVisibility(getPresenter().getHomePageInfo().centerApp.size() > 0 ? View.VISIBLE : View.GONE);
            centerAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(int type) {
        // Called after a successful bind. The flag makes the next resume or visibility change
        // reload the home data, and the scanned printerCode is passed on as sn.
        getPresenter().setNeedRefresh(true);
        Intent intent = new Intent(getContext(), RelationAppActivity.class);
        intent.putExtra("print_type", type);
        intent.putExtra("sn", printerCode);
        startActivity(intent);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (isViewCreated && isVisibleToUser) {
            // Unlike onResume, this does not clear the refresh flag after reloading.
            if (getPresenter().isNeedRefresh() || !isDataLoaded) {
                reloadHomeData();
            }
        }
    }

    @Override
    protected void onInvisible() {
        // bannerView is only assigned in initView, so it cannot be touched before the view
        // exists.
        if (isViewCreated) {
            bannerView.stopAutoPlay();
        }
    }
}
