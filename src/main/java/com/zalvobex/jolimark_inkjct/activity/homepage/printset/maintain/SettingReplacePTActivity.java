/*
 * Runs print-head replacement as fragments in R.id.content: PtStartFragment is added first, and a
 * successful step 1 pushes PtStep2Fragment with a back-stack entry. sendStep stores idx in step,
 * sends the packet and shows loading; onStatus then uses step to either navigate (step 1) or show
 * a toast and finish (step 2). Unlike the cartridge screen, back sends its packet only when
 * leaving the first pushed fragment, and no title is set. step persists across recreation under
 * "isNext".
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace.PtStep2Fragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace.PtStartFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer.TimerView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

public class SettingReplacePTActivity extends PresenterActivity<TimerPresenter> implements TimerView {
    /**
     * Package-private; holds the idx of the last sendStep call for onStatus.
     */
    int step = 0;




    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_maintain_replace_pt;
    }

    @Override
    protected void initView() {
        // Skips adding when a restored fragment already fills the container, avoiding a duplicate
        // after recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            addFragment(new PtStartFragment());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }



    @Override
    protected TimerPresenter createPresenter() {
        return new TimerPresenter(this);
    }

    protected void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // No back-stack entry, so count is 0 on the start fragment and back there finishes.
        fragmentTransaction.add(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    protected void replaceFragment(Fragment fragment) {
        //设置切换动画
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out,
                R.anim.activity_left_in, R.anim.activity_right_out);
        fragmentTransaction.replace(R.id.content, fragment);
        // One entry per forward step, so the count tells handleBack how deep the flow is.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Packet 8 / idx 3 is sent only when count is exactly 1; deeper levels call popBackStack without
     * sending. At zero the screen closes.
     */
    protected void handleBack() {
        int count = getSupportFragmentManager()
                .getBackStackEntryCount();
        if (count > 0) {
            // sendStep runs before popBackStack and sets step to 3, so the reply only dismisses
            // loading or shows the failure toast; at count 2, for example, the pop happens with no
            // packet.
            if (count == 1)//先发指令
                sendStep(8, 3);
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }


    public void sendStep(int packet, int idx) {
        step = idx;
        getPresenter().sendPacket(packet, idx);
        showLoading();
    }

    public void finishWithSuccess() {
        SystemUtils.showToast(this, "操作成功");
        finish();
    }

    public void navigateTo(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onStatus(int status) {
        dismissLoading();
        if (status == 100) {
            // A reply with status 100 after step 1 pushes PtStep2Fragment; after step 2 it shows a
            // success toast and closes. Other steps leave the screen unchanged.
            switch (step) {
                case 1:
                    navigateTo(new PtStep2Fragment());
                    break;
                case 2:
                    finishWithSuccess();
                    break;
            }
        } else {
            SystemUtils.showToast(this, "发送失败");
        }
    }


    @Override
    public void showTime(int hh, int mm, int ss) {

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the last step, so a reply handled after recreation takes the same branch.
        step = savedInstanceState.getInt("isNext");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read back in onRestoreInstanceState.
        outState.putInt("isNext", step);
        super.onSaveInstanceState(outState);
    }
}
