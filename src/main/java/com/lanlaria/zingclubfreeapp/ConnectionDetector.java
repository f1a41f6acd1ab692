package com.lanlaria.zingclubfreeapp;

import android.content.Context;

import com.alvelio.common.NetworkConnection;

/**
 * Tells the screens whether the device is online before they start a server call.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		return NetworkConnection.isNetworkConnected(context);
	}
}
