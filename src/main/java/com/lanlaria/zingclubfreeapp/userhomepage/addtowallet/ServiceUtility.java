package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

public class ServiceUtility {

	// null becomes "", anything else is returned as it is
	public static Object chkNull(Object pData) {

		return (pData == null ? "" : pData);
	}

	// one "key=value&" pair of a post body
	public static String addToPostParams(String paramKey, String paramValue) {

		if (paramValue != null) {
			return paramKey + "=" + paramValue + "&";
		}
		return "";
	}
}
