package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: the attached view, the context and the model.
 */
public abstract class BasePresenter<V, M> {
    protected Context context;
    protected M model;
    private WeakReference<V> viewRef;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    protected Context getContext() {
        return context;
    }

    public M getModel() {
        return model;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
    }
}
