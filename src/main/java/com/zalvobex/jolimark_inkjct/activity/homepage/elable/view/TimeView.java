/*
 * A text element whose text is the current date/time formatted with a pattern, saved in
 * ViewInfo.code. init sets the default pattern and text before super.init so the first measurement
 * uses the formatted time; setPattern snapshots, then reformats through setText.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class TimeView extends TextElementView {

    // 该模块的效果为使用text参数的绘制，因此子类修改text即可
    private String pattern;

    public TimeView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        pattern = info.code;
        // The saved text is replaced; the time is taken fresh on each load.
        info.v = BarcodeUtils.formatDateTimeNow(pattern);
        return super.updateInfo(info);
    }

    @Override
    public ViewInfo createViewInfo(ViewType viewType) {
        ViewInfo info = super.createViewInfo(viewType);
        info.code = pattern;
        return info;
    }

    @Override
    protected void init(Context context) {
        pattern = "HH:mm:ss";
        text = BarcodeUtils.formatDateTimeNow(pattern);
        super.init(context);
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.TIME;
    }

    public void setPattern(String pattern) {
        if (!TextUtils.equals(pattern, this.pattern)) {
            addInfo(createViewInfo(getViewType()));
            this.pattern = pattern;
            setText(BarcodeUtils.formatDateTimeNow(pattern));
        }
    }

}
