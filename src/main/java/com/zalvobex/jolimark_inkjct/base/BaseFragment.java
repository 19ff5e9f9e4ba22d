/*
 * Builds the view from getLayoutId, then runs initView and initData. It also tracks whether the
 * view exists and whether setUserVisibleHint reported the page visible.
 */
package com.zalvobex.jolimark_inkjct.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs initView and initData, and keeps
 * the flags that the lazily loading pages check (view created, visible to the user, data loaded).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected boolean isViewCreated;
    protected boolean isVisibleToUser;
    protected boolean isDataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        initData();
        // Set only after initView and initData, so both run while isViewCreated is still false.
        isViewCreated = true;
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        // A visible hint that came before the view existed is replayed here, once the view is
        // ready.
        if (isVisibleToUser) {
            onVisibilityChanged(true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so visibility callbacks that arrive after the view is gone can tell.
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Fires on every hint, also before onCreateView, so overrides that touch views need
        // isViewCreated.
        onVisibilityChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding runs onVisibilityChanged(false) and then onInvisible.
            onInvisible();
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void onInvisible() {
    }

    /** The host activity's permission result. */
    public void onPermissionResult(boolean granted) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }
}
