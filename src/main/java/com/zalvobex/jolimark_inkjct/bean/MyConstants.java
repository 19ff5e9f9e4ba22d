/*
 * Collects app-wide constants: server hosts, two size values, app ids for sharing services, help
 * page addresses, key strings for stored and passed values, folder names and paths, and the
 * request paths in URLConstant. Nothing is computed except the two help page URLs, which pass
 * through Hosts.page when the class is initialised.
 */
package com.zalvobex.jolimark_inkjct.bean;

import app.net.Hosts;

public class MyConstants
{
	/**
	 * Production and test hosts; only the production ones are exposed, through GET_BASE_URL and
	 * GETFTP_URL.
	 */
	private static final String BASE_URL = "http://api.example";
	private static final String TEST_BASE_URL = "http://api-test.example";
	private static final String FTP_URL = "http://203.0.113.10";
	/**
	 * The test FTP host is the same string as the test API host.
	 */
	private static final String TEST_FTP_URL = "http://api-test.example";

	/**
	 * Public names for the private hosts; pointing these two at the test constants changes the
	 * address every user of them sees.
	 */
	public static final String GET_BASE_URL = BASE_URL;
	public static final String GETFTP_URL =FTP_URL;

	//云打印相关
	public static final int BW          = 3000;
	public static final int BH          = 4000;
	//------------------------微信和QQ相关--------------------------
	public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
	public static final String APP_ID_WX = "YOUR_WX_APP_ID";
	//WEBVIEW用户协议url
	public static final String USER_URL    = Hosts.page("http://help.example/apphelp/app-disclaimer.html");
	/**
	 * Both help URLs are computed by Hosts.page at class load, unlike the plain string constants
	 * around them.
	 */
	public static final String PRIVACY_URL = Hosts.page("http://docs.example/apphelp/privacy.html");

	public static final String WEBCACHE  = "/webCache/cacheFile";

	//------------用户信息---------------
	public static final String IP = "ip";
	/**
	 * From here down the values are key strings, not data; readers and writers must use the same
	 * string, so change a value only together with every place that uses it.
	 */
	public static final String NAME = "name";
	public static final String MAC = "mac";
	public static final String SN = "sn";
	public static final String AUTH = "auth";
	public static final String WXTICKET = "WxTicket";
	public static final String WXTOKEN = "WxToken";
	public static final String FTP_USER = "ftpuser";
	public static final String FTP_PWD = "ftppwd";
	public static final String IMGURL = "headurl";
	public static final String M_SN = "msn"; //云打印
	/**
	 * The M_ keys repeat the plain sn, auth, ip, name, mac and isadmin keys with an m prefix, so
	 * the two sets never collide.
	 */
	public static final String M_AUTH = "mauth";
	public static final String M_IP = "mip";
	public static final String M_NAME = "mname";
	public static final String M_MAC = "mmac";
	public static final String M_ISADMIN  = "misadmin";
	public static final String M_EMAIL = "memail";
	public static final String BINDEMAIL = "bindemail";
	public static final String SSID = "ssid";
	public static final String LOGIN_TYPE = "logintype"; //登录类型
	public static final String ACCESSTOKEN = "AccessToken";
	public static final String ISADMIN = "isadmin"; //是否是管理员
	public static final String WEBURL = "weburl";
	public static final String MOBILELOG = "mobilelog";

	public static final String USER_FOLDER = "user_folder"; //手机上文件夹
	public static final String DATA = "data"; //呈递打印数据
	/**
	 * Same string as the "type" key that PresenterActivity and PresenterFragment put in the
	 * MainActivity bundle.
	 */
	public static final String TYPE = "type"; // 云打印 联网打印 本地打印类型
	public static final String PRINT_TYPE = "print_type"; //打印类型
	public static final String FOLDER_PATH = "folder_path";
	/**
	 * The only key here that ends with an underscore.
	 */
	public static final String FOLDER_NUMBER = "folder_number_";
	public static final String CHANGE_DATA = "change_data";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_PATH = "file_path";
	public static final String ZS_CODE = "zs_code"; //正式环境打印码
	public static final String WX_CODE = "wx_code";
	public static final String PM_CODE = "pm_code";
	public static final String SAVE_FOLDER = "ymPrint"; //跟目录文件名
	public static final String ID_PATH = "id_path";
	public static final String UI_TYPE = "ui_type";
	/**
	 * Paths inside other apps' folders under /Android/data, named by package; they start with a
	 * slash and name no storage root.
	 */
	public static final String newWxFile = "/Android/data/com.tencent.mm/MicroMsg/Download";
	public static final String newQQFile = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";

	/**
	 * 请求接口URL集合
	 */
	public  static final class URLConstant{
		/**
		 * Request paths grouped by prefix: /imc/sys, /imc/printer, /imc/user and /imc/device. Each
		 * starts with a slash and carries no host part.
		 */
		public static final String login  = "/imc/sys/Login";
		public static final String logout = "/imc/sys/Logout";
		public static final String VerifyCode = "/imc/sys/GetVerifyCode";
		public static final String BindWxMobile = "/imc/sys/BindWxMobile";
		public static final String Feedback = "/imc/sys/Feedback";
		public static final String CheckAppVersion = "/imc/sys/CheckAppVersion";
		public static final String CheckDeviceVersion = "/imc/sys/CheckDeviceVersion";
		public static final String GetAd			  = "/imc/printer/GetAd";
		public static final String GetApp			  = "/imc/printer/GetApp";
		public static final String GetPrintApp		  = "/imc/printer/GetPrintApp";
		public static final String GetPrintRelationApp= "/imc/printer/GetPrintRelationApp"; // 获取打印机联网应用列表
		public static final String GetAppStatus       = "/imc/printer/GetAppStatus";   //获取是否绑定联网应用信息
		public static final String BindPrintApp		  = "/imc/printer/BindPrintApp";   //查看/取消一个应用
		public static final String BindPrinter		  = "/imc/printer/BindPrinter";
		public static final String GetUrlAndTitle	  = "/imc/sys/GetUrlAndTitle";
		public static final String GetUserPrinters	  = "/imc/printer/GetUserPrinters";
		public static final String GetUser180Printers	  = "/imc/printer/GetUser180Printers";
		public static final String GetUser535Printers	  = "/imc/printer/GetUser535Printers";
		public static final String getPrinterBasicInfo= "/imc/device/GetPrinterBasicInfo"; //获取打印机基础信息
		public static final String RemoveBind		  = "/imc/printer/RemoveBind";
		public static final String print			  = "/imc/user/print";
		public static final String printWebPage		  = "/imc/user/printWebPage";
		public static final String DocPrint			  = "/imc/user/DocPrint";
		public static final String CancelPrintTask	  = "/imc/user/CancelPrintTask";
		public static final String updatePrinterName   = "/imc/user/updatePrinterName";
		public static final String uploadFiles		   = "/imc/user/uploadFiles";
		public static final String delBindPrinters	   = "/imc/user/delBindPrinters"; //解除绑定打印机
		public static final String bindEmail		   = "/imc/device/bindEmail";
		public static final String getFileToken 	   = "/imc/sys/getFileToken"; //FTP
		public static final String StartResetPwd       = "/imc/sys/StartResetPwd";
		public static final String ResetPwd			   = "/imc/sys/ResetPwd";
	/**
	 * 作业接口
	 */
		public static final String getHwkBindList      = "/imc/user/getHwkBindList"; //获取作业绑定列表
		public static final String homeWorkUnBind      = "/imc/user/homeWorkUnBind"; //解绑作业
		/**
		 * Constant names do not always match their path's case or spelling, so look up a path by
		 * its value, not its name.
		 */
		public static final String updatePrinterIsRemote = "/imc/device/updatePrinterIsRemote";
		public static final String bindAdminMobile       = "/imc/device/bindAdminMobile";        //添加设置手机号
		public static final String getBindUsers			 = "/imc/device/getBindUsers";
		public static final String delBindUser			 = "/imc/device/delBindUser";
		public static final String addBindUsers			 = "/imc/device/addBindUser";
	}
}
