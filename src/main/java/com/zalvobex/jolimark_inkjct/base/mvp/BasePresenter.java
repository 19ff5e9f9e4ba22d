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

    // files
    /** A new empty folder of the type in the file store (a new empty .pdf file for PDF), at the first free index. */
    protected String getFolderPath(com.zalvobex.jolimark_inkjct.server.file.FolderType type) {
        com.zalvobex.jolimark_inkjct.server.file.FolderManager store = com.zalvobex.jolimark_inkjct.server.file.FolderManager
                .getInstance(app.util.SharedPrefs.getInstance().getStringDefault("user_folder", "0000"));
        String path = null;
        for (int index = 1; path == null; index++) {
            path = store.createTypedPath(type, index);
        }
        return path;
    }

    /** The root of the file store. */
    protected String getCurrentPath() {
        return com.zalvobex.jolimark_inkjct.server.file.FolderManager
                .getInstance(app.util.SharedPrefs.getInstance().getStringDefault("user_folder", "0000")).getRootPath();
    }
}
