/*
 * Hosts the attribute editor for the element currently selected in EditLableActivity, swapping a
 * type-specific child fragment into the R.id.content container. It also handles the six alignment
 * buttons for that element. showAttrFragment reads the selection from the host activity each time
 * it runs, so the editor follows the current selection on resume or when the fragment becomes
 * visible. Alignment clicks act on the same selected element through getSelectedView.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.BarcodeAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.DateAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.EmptyAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.ImageAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.ImgAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.LineAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.QrAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.ShapeAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.TextAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.TimeAttrFragment;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class LableAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    private EditLableActivity editActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attr_lable;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // This throws ClassCastException if getActivity() returns anything other than an EditLableActivity.
        editActivity = (EditLableActivity) getActivity();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    /**
     * Always replaces rather than adds, so only one attribute editor occupies R.id.content at a
     * time.
     */
    protected void addFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Uses the child fragment manager because the container is in this fragment's own layout. A
     * null or empty tag takes the untagged replace, and commit schedules the transaction rather
     * than running it at once.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(tag)) {
            transaction.replace(R.id.content, fragment);
        } else {
            transaction.replace(R.id.content, fragment, tag);
        }
        transaction.commit();
    }

    public EBaseView getSelectedView() {
        return editActivity.getSelectedView();
    }

    public void showAttrFragment() {
        // The selection is looked up fresh on every call, and with nothing selected the empty
        // editor is shown.
        EBaseView view = editActivity.getSelectedView();
        if (view == null) {
            addFragment(new EmptyAttrFragment());
        } else {
            PresenterFragment<BasePresenter2> fragment = null;
            // Horizontal and vertical lines share LineAttrFragment, and SIGN gets ImgAttrFragment
            // while IMG gets ImageAttrFragment. A view type with no case leaves fragment null, so
            // nothing is replaced and the previous editor stays on screen.
            switch (view.getViewType()) {
                case TEXT:
                    fragment = new TextAttrFragment();
                    break;
                case BAR_CODE:
                    fragment = new BarcodeAttrFragment();
                    break;
                case QR_CODE:
                    fragment = new QrAttrFragment();
                    break;
                case IMG:
                    fragment = new ImageAttrFragment();
                    break;
                case SHAPE:
                    fragment = new ShapeAttrFragment();
                    break;
                case DATE:
                    fragment = new DateAttrFragment();
                    break;
                case TIME:
                    fragment = new TimeAttrFragment();
                    break;
                case LINE_H:
                case LINE_V:
                    fragment = new LineAttrFragment();
                    break;
                case SIGN:
                    fragment = new ImgAttrFragment();
                    break;
            }
            if (fragment != null) {
                addFragment(fragment);
            }
        }
    }

    /**
     * The editor is rebuilt whenever both isViewCreated and isVisibleToUser hold, so each pass
     * creates a new fragment instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isViewCreated && isVisibleToUser) {
            showAttrFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The check reads the base-class isVisibleToUser flag rather than the visible argument.
        if (isViewCreated && isVisibleToUser) {
            showAttrFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Each alignment button applies one EBaseView.Align value to the currently selected
        // element, and any other id goes to the base class.
        switch (v.getId()) {
            case R.id.ib_align_bottom:
                getSelectedView().setAlign(EBaseView.Align.BOTTOM);
                break;
            case R.id.ib_align_ch:
               getSelectedView().setAlign(EBaseView.Align.CENTER_H);
                break;
            case R.id.ib_align_cv:
               getSelectedView().setAlign(EBaseView.Align.CENTER_V);
                break;
            case R.id.ib_align_left:
                getSelectedView().setAlign(EBaseView.Align.LEFT);
                break;
            case R.id.ib_align_right:
                getSelectedView().setAlign(EBaseView.Align.RIGHT);
                break;
            case R.id.ib_align_top:
                getSelectedView().setAlign(EBaseView.Align.TOP);
                break;
            default:
                super.onClick(v);
        }
    }
}
