/*
 * Data holder for the home page: lists of center apps, user apps and the user's printers, with
 * nested types for ads, printers and apps.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.List;

/**
 * @Description: 主页信息
 */


public class HomePageInfo {

	public List<AppInfo>     centerApp;

	public List<PrinterInfo> userPrinters;

	public List<AppInfo> userApp;

	public static class ADInfo
	{
		public String AdDetailsUrl;
		public int    AdId;
		public String AdImgUrl;
		public String AdName;
		public String AdRemarks;
	}

	public static class PrinterInfo
	{
		/**
		 * Integer flags and codes are kept as received; nothing here interprets their values.
		 */
		public int    IsRemote;
		public String PrinterName;
		public String BindEmail;
		public int    IsAdmin;
		public String PrinterCode;
		public int    CartridgeVol;
		public int    PrinterStatus;
		public int    PrinterType;
	}

	public static class AppInfo
	{
		public String IconUrl;
		/**
		 * IsBind is an int flag, as are the printer flags above.
		 */
		public int    AppId;
		public String LinkUrl;
		public String AppIntroduction;
		public String AppName;
		public int    IsBind;
	}
}
