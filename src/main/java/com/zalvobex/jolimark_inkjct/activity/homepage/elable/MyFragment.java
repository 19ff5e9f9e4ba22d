/*
 * Profile page of the main screen: it shows the user's name and head image from the presenter and
 * opens HelpActivity from the help row. The user info is refreshed each time the page resumes or
 * becomes visible in the host pager, once its views exist.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.ImageLoader;

/**
 * 我的页面
 */
public class MyFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    private TextView nameView;
    private ImageView headView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The fragment itself is the click listener; onClick below dispatches by view id.
        view.findViewById(R.id.re_help).setOnClickListener(this);
        headView = view.findViewById(R.id.iv_head);
        nameView = view.findViewById(R.id.tv_name);
    }

    private void refreshUserInfo() {
        //获取用户登陆相关信息，进行页面更新
        nameView.setText(getPresenter().getUserName());
        // icon_my_head is shown as the placeholder while the head image loads.
        ImageLoader.loadImageWithPlaceholder(getContext(),getPresenter().getHeadUrl(),headView,R.drawable.icon_my_head);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_help) {
            // HelpActivity reads weburl and data only for its share button.
            startActivity(new Intent(getContext(), HelpActivity.class).putExtra("weburl", app.net.Hosts.page("http://help.example/help/index.html")).putExtra("data", "操作说明"));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when isViewCreated and isVisibleToUser are both set, so nameView and
        // headView have been assigned by initView.
        if (isViewCreated && isVisibleToUser) {
            refreshUserInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Runs on tab switches, where onResume is not called, so the name and picture are current
        // whenever the user returns to this page.
        if (isViewCreated && isVisibleToUser) {
            refreshUserInfo();
        }
    }
}
