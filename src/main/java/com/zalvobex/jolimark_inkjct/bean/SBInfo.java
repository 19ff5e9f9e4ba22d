/*
 * Parcelable description of a printer, combining connection details (IP, name, MAC, SN, auth,
 * Wi-Fi config) with account flags (bound email, remote, admin) and status ints. Each of the two
 * public field constructors fills a different subset, and a third rebuilds an instance from a
 * Parcel. writeToParcel and SBInfo(Parcel) must list fields in the same order, since a Parcel is
 * read back by position.
 */
package com.zalvobex.jolimark_inkjct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SBInfo implements Parcelable
{
	private int isBlue;                    //是否是蓝牙消息
	private String ip;
	private String name;
	private String mac;
	private String sn;
	private int auth;
	private int wificonf;
	private String BindEmail; //绑定email
	private int IsRemote;  //是否打印机远程打印开关
	private int IsAdmin;  //是否打印机管理员
	private int net_status; //打印机联网状态
	private int printer_status; //打印机打印状态
	/**
	 * Starts at 3 for every constructor except the eight-argument one, which takes it as a
	 * parameter.
	 */
	private int printerType = 3;
	private int isNet; //联网打印
	private int isLocal; //本地打印

	public SBInfo() {}

	/**
	 * Reads eleven values in the order writeToParcel writes them. isBlue, isNet, isLocal and
	 * printerType are not in the Parcel, so they keep their initial values 0, 0, 0 and 3.
	 */
	protected SBInfo(Parcel in)
	{
		this.ip = in.readString();
		this.name = in.readString();
		this.mac = in.readString();
		this.sn = in.readString();
		this.auth = in.readInt();
		this.wificonf = in.readInt();
		this.BindEmail = in.readString();
		this.IsRemote = in.readInt();
		this.IsAdmin = in.readInt();
		this.net_status = in.readInt();
		this.printer_status = in.readInt();
	}

	/**
	 * Connection-side constructor; sn, bound email, the account flags and the status fields stay
	 * null or 0.
	 */
	public SBInfo(String ip, String name, String mac, int auth, int wificonf)
	{
		this.ip = ip;
		this.name = name;
		this.mac = mac;
		this.auth = auth;
		this.wificonf = wificonf;
	}

	/**
	 * Account-side constructor; ip, mac, auth and wificonf stay null or 0, and isLocal and isBlue
	 * stay 0.
	 */
	public SBInfo(String name, String sn, String bindEmail, int isRemote, int isAdmin, int isNet,int printer_status,int printerType)
	{
		this.name = name;
		this.sn = sn;
		BindEmail = bindEmail;
		IsRemote = isRemote;
		IsAdmin = isAdmin;
		this.isNet = isNet;
		this.printer_status = printer_status;
		this.printerType = printerType;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getAuth()
	{
		return auth;
	}

	public String getBindEmail()
	{
		return BindEmail;
	}

	public String getIp()
	{
		return ip;
	}

	public int getIsAdmin()
	{
		return IsAdmin;
	}

	/**
	 * isBlue stays 0 until setIsBlue is called, because no constructor sets it.
	 */
	public int getIsBlue()
	{
		return isBlue;
	}

	public int getIsLocal()
	{
		return isLocal;
	}

	public int getIsNet()
	{
		return isNet;
	}

	public int getIsRemote()
	{
		return IsRemote;
	}

	public String getMac()
	{
		return mac;
	}

	public String getName()
	{
		return name;
	}

	public int getNet_status()
	{
		return net_status;
	}

	public int getPrinterType()
	{
		return printerType;
	}

	public int getPrinter_status()
	{
		return printer_status;
	}

	public String getSn()
	{
		return sn;
	}

	public int getWificonf()
	{
		return wificonf;
	}

	public void setAuth(int auth)
	{
		this.auth = auth;
	}

	public void setBindEmail(String bindEmail)
	{
		BindEmail = bindEmail;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public void setIsAdmin(int isAdmin)
	{
		IsAdmin = isAdmin;
	}

	public void setIsBlue(int isBlue)
	{
		this.isBlue = isBlue;
	}

	public void setIsLocal(int isLocal)
	{
		this.isLocal = isLocal;
	}

	public void setIsNet(int isNet)
	{
		this.isNet = isNet;
	}

	public void setIsRemote(int isRemote)
	{
		IsRemote = isRemote;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNet_status(int net_status)
	{
		this.net_status = net_status;
	}

	public void setPrinterType(int printerType)
	{
	}

	public void setPrinter_status(int printer_status)
	{
		this.printer_status = printer_status;
	}

	public void setSn(String sn)
	{
		this.sn = sn;
	}

	public void setWificonf(int wificonf)
	{
		this.wificonf = wificonf;
	}

	/**
	 * Must stay in step with SBInfo(Parcel): four strings, two ints, a string and four ints, in
	 * that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.ip);
		dest.writeString(this.name);
		dest.writeString(this.mac);
		dest.writeString(this.sn);
		dest.writeInt(this.auth);
		dest.writeInt(this.wificonf);
		dest.writeString(this.BindEmail);
		dest.writeInt(this.IsRemote);
		dest.writeInt(this.IsAdmin);
		dest.writeInt(this.net_status);
		dest.writeInt(this.printer_status);
	}

	@Override
	public String toString()
	{
		// Includes only part of the state: address, identity, auth and the three mode flags.
		return "SBInfo{" +
				"ip='" + ip + '\'' +
				", name='" + name + '\'' +
				", mac='" + mac + '\'' +
				", sn='" + sn + '\'' +
				", auth=" + auth +
				", isLocal=" + isLocal +
				", isBlue=" + isBlue +
				", isNet=" + isNet +
				'}';
	}

	/**
	 * Rebuilds instances for Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SBInfo> CREATOR = new Parcelable.Creator<SBInfo>()
	{
		@Override
		public SBInfo createFromParcel(Parcel source)
		{
			return new SBInfo(source);
		}

		@Override
		public SBInfo[] newArray(int size)
		{
			return new SBInfo[size];
		}
	};
}
