/*
 * Model contract for PrinterBindPresenter: reads the saved mobile, name and bind email, and stores
 * the name, bind email and admin flag.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

public interface PrinterInfoView extends BaseModel {
	String getMobileLog();

	void setName(String name);

	void setBindEmail(String email);

	void setIsAdmin(int isAdmin);

	String getName();

	String getBindEmail();
}
