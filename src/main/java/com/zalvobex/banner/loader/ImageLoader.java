/*
 * Pluggable image loading: an implementation builds the view once through createView, then display
 * fills that view from a path given as any object.
 */
package com.zalvobex.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * <pre>
 *     desc   : 图片加载器
 * </pre>
 */
public interface ImageLoader<T extends View> extends Serializable {

    void display(Context context, Object path, T imageView);

    T createView(Context context);
}
