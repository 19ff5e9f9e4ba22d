/*
 * A PictureView whose only change is that getViewType reports ViewType.SIGN; init just defers to
 * the parent.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;

public class SignView extends PictureView {
    public SignView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SIGN;
    }
}
