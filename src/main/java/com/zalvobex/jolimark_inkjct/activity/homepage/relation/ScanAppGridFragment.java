/*
 * Lets the user choose which apps to bind to a printer, shown as a four-column grid. initData asks
 * AppBindPresenter to query the printer's apps. The adapter is built on the presenter's own list,
 * which the presenter refills in place, so a successful query needs only notifyDataSetChanged to
 * appear. Tapping a tile flips that app's flag inside the adapter, and OK sends the comma-joined
 * ids of flagged apps through the presenter. onBindResult turns each response into a grid refresh,
 * an error page or a success page via RelationAppActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind.AppBindPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind.AppBindView;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind.AppListAdapter;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.util.SystemUtils;

/*
 * 显示选择绑定App窗口
 */
public class ScanAppGridFragment extends PresenterFragment<AppBindPresenter> implements AppBindView, OnItemClickListener {
    private AppListAdapter appAdapter;
    private Button okButton;
    public static ScanAppGridFragment newInstance(int uiType){
        ScanAppGridFragment fragment = new ScanAppGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ui_type",uiType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_result_gl;
    }

    @Override
    protected void initData(){
        // The serial comes from the host activity, so this fragment must be hosted by
        // RelationAppActivity or the cast throws.
        getPresenter().loadApps(((RelationAppActivity)getActivity()).getSn());
    }

    @Override
    protected void initView(View view, Bundle savedState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        View skipButton = view.findViewById(R.id.bt_skip);
        skipButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        RecyclerView rvApp = view.findViewById(R.id.rv_app);
        rvApp.setLayoutManager(new GridLayoutManager(getContext(),4));
        // Adapter and presenter share one list object, so refreshing the grid needs only a notify
        // call.
        rvApp.setAdapter(appAdapter = new AppListAdapter(getContext(), getPresenter().getApps()));
        appAdapter.setOnItemClickListener(this);
        // With ui_type 1, Skip is hidden, leaving OK or Back as the only ways onward.
        if(getArguments().getInt("ui_type",0)==1){
            skipButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected AppBindPresenter createPresenter() {
        return new AppBindPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter has already flipped the tapped item's bind flag and redrawn it before this is
     * called.
     */
    @Override
    public void onItemClick(View itemView, int position) {
    }

    /**
     * 注意：绑定成功后直接跳转到成功窗口
     * status 为请求结果（1 成功，0 失败），type 为请求编号（1 查询，其他为绑定）
     */
    @Override
    public void onBindResult(int status, int type, String message) {
        // A failed query is ignored and leaves the grid empty. A successful query that returns no
        // apps breaks out to the success page, so an empty list skips the grid entirely.
        switch (type) {
        case 1:// 查询
            if(status!=1){
                return;
            }
            if(getPresenter().getApps().size()>0){
                appAdapter.notifyDataSetChanged();
                return;
            }
            break;
        default:
            // For a bind request, status 0 shows the server message on the error page, 1 shows the
            // success page, and any other status does nothing.
            switch (status){
            case 0:
                ((RelationAppActivity)getActivity()).showErrorFragment(message);
                return;
            case 1:
                break;
            default:
                return;
            }
            break;
        }
        ((RelationAppActivity)getActivity()).showSuccessFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.ib_back:
            ((RelationAppActivity)getActivity()).closePage();
            break;
        case R.id.bt_skip:
            ((RelationAppActivity)getActivity()).openConfigWifi();
            break;
        case R.id.bt_ok:// 确定按钮
            String ids = appAdapter.getBoundAppIds();
            // With ui_type 0, at least one app must be selected, and the toast asks for one. With
            // any other ui_type, an empty id string is sent as is.
            if(getArguments().getInt("ui_type",0)==0 && TextUtils.isEmpty(ids)){
               SystemUtils.showToast(getContext(),"请至少选择一个应用进行关联");
               return;
            }
            getPresenter().bindApp(((RelationAppActivity)getActivity()).getSn(), ids);
            break;
        }
    }
}
