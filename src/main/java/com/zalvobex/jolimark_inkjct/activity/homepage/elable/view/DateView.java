/*
 * A text element whose text is the current date, formatted with the pattern in the pattern field,
 * which is saved in ViewInfo.code. Both updateInfo and setPattern regenerate the text through
 * BarcodeUtils.formatDateNow. As a result, a restored element shows the date at restore time, not
 * the saved text.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

public class DateView extends TextElementView {

    private String pattern;

    public DateView(Context context, float scale) {
        super(context, scale);
    }

    @Override
    boolean updateInfo(ViewInfo info) {
        pattern = info.code;
        // Writes the freshly formatted date into the caller's ViewInfo before passing it to the
        // parent, replacing any saved text.
        info.v = BarcodeUtils.formatDateNow(info.code);
        return super.updateInfo(info);
    }

    @Override
    public ViewInfo createViewInfo(ViewType type) {
        ViewInfo info = super.createViewInfo(type);
        info.code = pattern;
        return info;
    }

    @Override
    protected void init(Context context) {
        pattern = "yyyy年MM月dd日";
        text = BarcodeUtils.formatDateNow(pattern);
        super.init(context);
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.DATE;
    }

    public void setPattern(String pattern) {
        // This compares content: an equal pattern held in another String object neither records
        // state nor reformats.
        if (TextUtils.equals(pattern, this.pattern)) {
            return;
        }
        // The snapshot is taken while pattern still holds the old value.
        addInfo(createViewInfo(getViewType()));
        this.pattern = pattern;
        setText(BarcodeUtils.formatDateNow(pattern));
    }
}
