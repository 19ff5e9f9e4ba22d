package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

/** The camera screens' view contract; they need only the base calls. */
public interface PickerView extends BaseView2 {
}
