/*
 * Model for the bind-status presenter; all its behaviour comes from PrinterInfoStore.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterInfoStore;

public class BindingImpl extends PrinterInfoStore implements BindingApi {
}
