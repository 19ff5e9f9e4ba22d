/*
 * Getter and setter bean for a printer's basic information: remote flag, admin mobile, bound
 * email, name, cartridge volume, status and a token flag. Each getter returns its field unchanged;
 * ints are 0 and strings null until set.
 */
package com.zalvobex.jolimark_inkjct.bean;

public class PrinterBasicInfo
{

	private int     IsRemote;
	private String  AdminMobile;
	private String  BindEmail;
	private String  PrinterName;
	private int     CartridgeVol;
	private int     PrinterStatus;
	/**
	 * Int flag with its own getter and setter; 0 when never set.
	 */
	private int     IsNoToken;

	public String getAdminMobile()
	{
		return AdminMobile;
	}

	public String getBindEmail()
	{
		return BindEmail;
	}

	public int getCartridgeVol()
	{
		return CartridgeVol;
	}

	public int getIsNoToken()
	{
		return IsNoToken;
	}

	public int getIsRemote()
	{
		return IsRemote;
	}

	public String getPrinterName()
	{
		return PrinterName;
	}

	public int getPrinterStatus()
	{
		return PrinterStatus;
	}

	public void setAdminMobile(String adminMobile)
	{
		AdminMobile = adminMobile;
	}

	public void setBindEmail(String bindEmail)
	{
		BindEmail = bindEmail;
	}

	public void setCartridgeVol(int cartridgeVol)
	{
		CartridgeVol = cartridgeVol;
	}

	public void setIsNoToken(int isNoToken)
	{
		IsNoToken = isNoToken;
	}

	public void setIsRemote(int isRemote)
	{
		IsRemote = isRemote;
	}

	public void setPrinterName(String printerName)
	{
		PrinterName = printerName;
	}

	public void setPrinterStatus(int printerStatus)
	{
		PrinterStatus = printerStatus;
	}
}
