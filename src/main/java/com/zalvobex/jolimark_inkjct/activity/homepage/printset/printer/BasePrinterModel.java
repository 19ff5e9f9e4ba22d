/*
 * Model that NetworkSettingPresenter creates on attach; its constructor runs the base constructor
 * and then calls UdpManager.getInstance(), adding nothing else.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

import app.udp.UdpManager;

public class BasePrinterModel extends BaseModelImpl implements BaseModel {

	public BasePrinterModel(Context c) {
		super();
		UdpManager.getInstance();

	}

}
