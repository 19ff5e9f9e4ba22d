/*
 * Parcelable holder for a printer's name, MAC, IP and code, so it can be passed through Android
 * Parcels such as Bundle extras.
 */
package com.zalvobex.jolimark_inkjct.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 打印机设备信息
 */


public class DevInfo implements Parcelable
{

	public String name;
	public String mac;
	public String ip;
	public String code;

	public DevInfo(){}

	public DevInfo(String name, String mac, String ip, String code)
	{
		this.name = name;
		this.mac = mac;
		this.ip = ip;
		this.code = code;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written as name, mac, ip, code; DevInfo(Parcel) must read in exactly this order because
		// Parcels are read by position.
		dest.writeString(this.name);
		dest.writeString(this.mac);
		dest.writeString(this.ip);
		dest.writeString(this.code);
	}

	protected DevInfo(Parcel in)
	{
		this.name = in.readString();
		this.mac = in.readString();
		this.ip = in.readString();
		this.code = in.readString();
	}

	/**
	 * Rebuilds instances for Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<DevInfo> CREATOR = new Parcelable.Creator<DevInfo>()
	{
		@Override
		public DevInfo createFromParcel(Parcel source)
		{
			return new DevInfo(source);
		}

		@Override
		public DevInfo[] newArray(int size)
		{
			return new DevInfo[size];
		}
	};

}
