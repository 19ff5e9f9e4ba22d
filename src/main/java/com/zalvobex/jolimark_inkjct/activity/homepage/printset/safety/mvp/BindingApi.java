/*
 * Model type for the bind-status presenter; adds nothing to PrinterInfoView.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterInfoView;

interface BindingApi extends PrinterInfoView {

}
