// Stand-in for Google Play services' GooglePlayServicesUtil (not available here): its error
// dialog is a plain dialog telling the member that this phone has no Google Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available on this phone, so Google sign-in cannot be used.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
