package com.dorraria.base.api;

/**
 * Texts shown to the user by the conference SDK.
 */
public class ApiCommon
{
	/**
	 * The message followed by its code, e.g. "加会失败！(3)".
	 */
	public String GetStringWithErrorCode(String msg, int code)
	{
		return msg + "(" + code + ")";
	}
}
