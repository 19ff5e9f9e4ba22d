/*
 * Model for the user list presenter; all behaviour comes from PrinterInfoStore.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterInfoStore;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

public class UserBindImpl extends PrinterInfoStore implements BaseModel {
}
