/*
 * Keeps printer info in the inherited preferences store under the keys bindemail, name, mname,
 * mobilelog and isadmin. It also copies the name to mname when the last serial number matches the
 * stored device.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class PrinterInfoStore extends BaseModelImpl implements PrinterInfoView {

	/** bindemail - 存放当前打印机的绑定邮箱信息 */
	@Override
	public void setBindEmail(String bindEmail) {
		preferences.putString("bindemail", bindEmail);
	}

	/**name - 对应当前打印机名称，保存用户设置的名称信息 */
	@Override
	public void setName(String name) {
		preferences.putString("name", name);
		String userlast = getLastSn();
		// When the serial numbers differ, only name changes and mname keeps its earlier value.
		if(userlast.equals(new DeviceDataModel().loadDeviceInfo().getSn())){
			preferences.putString("mname", name);
		}
	}

	/** mobilelog - 对应当前打印机是否指定的授权管理员 */
	@Override
	public String getMobileLog() {
		return preferences.getString("mobilelog");
	}

	@Override
	public void setIsAdmin(int isAdmin) {
		preferences.putInt("isadmin", isAdmin);
	}

	@Override
	public String getName() {
		return preferences.getString("name");
	}

	@Override
	public String getBindEmail() {
		return preferences.getString("bindemail");
	}

}
