/*
 * Runs in the background to post the user's stored mobile number and a latitude and longitude from
 * the intent to a notification endpoint. It hands a successful reply to Notifications for display.
 * onHandleIntent reads the mobile number from the login session preferences, builds a form-encoded
 * POST, and passes the body text to processJson. processJson shows a notification only when the
 * JSON's status is exactly Success, and it passes along the full reply string. Network or parse
 * failures are printed and dropped, so in that case no notification appears.
 */
package com.lanlaria.zingclubfreeapp.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.models.Notifications;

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
import org.json.JSONObject;

/**
 * 
 * Class handles the task of creating the request url, getting the data from the server and
 * passing the data to Notifications class inorder to display the location based notification
 *
 */

public class FetchAndDisplayNotificationService extends IntentService {

	public FetchAndDisplayNotificationService() {
		super("FetchAndDisplayNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String notificationBaseURL = "https://offers.example/icashcard/offer_notefication.php";
		SharedPreferences sharedPreferences = getSharedPreferences(
				getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
		// When no session value is stored, getString returns the default "0", and the request is
		// still sent with "0" as the mobile number.
		String mobile = sharedPreferences.getString(
				this.getString(R.string.user_session_name),"0");
		if(mobile !=null){
			// Missing extras become 0.0, which String.valueOf turns into "0.0".
			String latitude = String.valueOf(intent.getDoubleExtra("latitude", 0.0));
			String longitude = String.valueOf(intent.getDoubleExtra("longitude",0.0));
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(notificationBaseURL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
				nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
				nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
				// UrlEncodedFormEntity sends the three pairs as an
				// application/x-www-form-urlencoded body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String result = EntityUtils.toString(response.getEntity());
				processJson(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// processing the response json
		private void processJson(String result) throws Exception {
			System.out.println("json string is:" + result);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status")) {
				// The comparison is case sensitive; any other status, or a missing one, ends
				// without a notification.
				if (jsonObject.getString("status").equals("Success")) {
					Notifications notification = new Notifications();
					notification.displayLocationBasedNotification(this,"ZINGclub Alert",result);
				}
			}
		}
}
