package com.lanlaria.zingclubfreeapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the app's own registration server (CommonUtilities.SERVER_URL) about the device's GCM
 * id. Called on GCMIntentService's worker thread, so the request may block.
 */
public final class ServerUtilities {

	private ServerUtilities() {
	}

	/**
	 * Tells the server that this device's GCM id is no longer valid. POSTs user_mobileno (the
	 * session number), googleappguid and action=unregister; the reply is only logged.
	 */
	public static void unregister(Context context, String regId) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.SERVER_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno",
					sp.getString(context.getString(R.string.user_session_name), "0")));
			nameValuePairs.add(new BasicNameValuePair("googleappguid", regId));
			nameValuePairs.add(new BasicNameValuePair("action", "unregister"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("unregister response:" + EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
