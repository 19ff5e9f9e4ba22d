/*
 * Carries a result code, set at construction, with an optional file path and error message.
 */
package com.zalvobex.jolimark_inkjct.bean;

public class FTPInfo
{
	public int	 code;

	public String filePath;

	public String errMsg;

	public FTPInfo(int code)
	{
		this.code = code;
	}

}
