package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.StartAlarmToCheckDataUsageTime;

import java.util.ArrayList;
import java.util.Calendar;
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
 * Started once the device is on the free wifi. It opens the hotspot session (name, start time and
 * the usage alarm) unless one is already running, then fetches the ad list and hands it to
 * CheckDisplayAd as "imagesObject".
 */
public class FetchAdsJson extends IntentService {

	private String fetchAdsUrl = "https://wifiportal.example/wi_fi_data/wifi_ads.php";

	public FetchAdsJson() {
		super("FetchAdsJson");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		startWifiSession();

		SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
		String mobileNumber = sp.getString(getString(R.string.user_session_name), "0");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(fetchAdsUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity()).trim();
			System.out.println("ads response is:" + result);

			JSONObject json_data = new JSONObject(result);
			if ("0".equals(json_data.optString("STATUSCODE"))) {
				Intent checkDisplayAdIntent = new Intent(this, CheckDisplayAd.class);
				checkDisplayAdIntent.putExtra("imagesObject", result);
				startService(checkDisplayAdIntent);
			}
		} catch (Exception e) {
			// No ads this time; the session itself is already recorded.
			e.printStackTrace();
		}
	}

	/**
	 * A zero start time means no session is running (UpdateCurrentSessionDataUsageTime,
	 * LaunchDataUsageExpired and RechargeForFreeWifi clear it), so a second start during the same
	 * session keeps the first start time and alarm.
	 */
	private void startWifiSession() {
		SharedPreferences session = getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		if (session.getLong(getString(R.string.wifi_session_starting_time), 0) == 0) {
			String testWifi = getSharedPreferences("demo_wifi", MODE_PRIVATE)
					.getString("wifi_name", getString(R.string.wifi_name));
			SharedPreferences.Editor editor = session.edit();
			editor.putString("last_used_wifi_name", testWifi);
			editor.putLong(getString(R.string.wifi_session_starting_time), Calendar.getInstance().getTimeInMillis());
			editor.commit();
			startService(new Intent(this, StartAlarmToCheckDataUsageTime.class));
		}
	}
}
