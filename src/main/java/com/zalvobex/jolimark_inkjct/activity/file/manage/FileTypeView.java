/*
 * Marker view for the file-type screen, adding nothing to BaseView2.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface FileTypeView extends BaseView2 {
}
