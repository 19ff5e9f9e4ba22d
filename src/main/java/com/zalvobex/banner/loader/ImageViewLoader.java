package com.zalvobex.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * <pre>
 *     desc   : ImageView 图片加载器, 需要加载其它图片请使用 {@link ImageLoader}
 * </pre>
 */
public abstract class ImageViewLoader implements ImageLoader<ImageView> {

    // 图片 view 都可以在这里定制
    @Override
    public ImageView createView(Context context) {
        // Plain ImageView by default, so subclasses only need to implement display.
        return new ImageView(context);
    }
}
