package com.lanlaria.zingclubfreeapp.service;

import android.app.IntentService;
import android.content.Intent;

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
 * Asks the server the member type of a mobile number. Reads extras "userNumber" and
 * "intentAction"; replies on that action with "status" (boolean) and "result" (the member type,
 * or the error text to show).
 */
public class FetchMemberTypeService extends IntentService {

	private static final String MEMBER_TYPE_URL = "https://service.example/icashcard/member_type.php";
	protected String errorMessage;

	public FetchMemberTypeService() {
		super("FetchMemberTypeService");
	}

	protected FetchMemberTypeService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String memberType = fetchMemberType(intent.getStringExtra("userNumber"), new ArrayList<NameValuePair>());
		Intent reply = new Intent(intent.getStringExtra("intentAction"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("status", memberType != null);
		reply.putExtra("result", memberType != null ? memberType : errorMessage);
		sendBroadcast(reply);
	}

	/**
	 * POSTs user_mobileno plus the given fields. Returns MEMBERTYPE when STATUSCODE is "0";
	 * otherwise null, with the reason in errorMessage.
	 */
	protected String fetchMemberType(String mobileNumber, List<NameValuePair> nameValuePairs) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MEMBER_TYPE_URL);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity()).trim();
			System.out.println("member type response:" + result);
			JSONObject resultJSON = new JSONObject(result);
			if ("0".equals(resultJSON.optString("STATUSCODE"))) {
				return resultJSON.getString("MEMBERTYPE");
			}
			errorMessage = resultJSON.optString("STATUS", "Unable to login");
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "Unable to get the response from server";
		}
		return null;
	}
}
