package com.zalvobex.jolimark_inkjct.activity.file.scan.picker;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

/** The crop and filter pages' view contract; they need only the base calls. */
public interface CropView extends BaseView2 {
}
