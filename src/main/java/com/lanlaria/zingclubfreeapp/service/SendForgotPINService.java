/*
 * onHandleIntent stores the reply action in a field, then executeRequest posts the number, reads
 * the reply and calls sendResponse, which broadcasts on that stored action. The reply has no
 * success flag: the receiver only gets a text to show, whether it came from the server or from a
 * failure.
 */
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
 * Asks the server to send the PIN again by SMS: the same forgot_pin.php request as OneTimeLogin's
 * "Forgot PIN" dialog. Reads extras "mobileNumber" and "intentAction"; replies on that action with
 * "response", the server's STATUS text.
 */
public class SendForgotPINService extends IntentService {

	private static final String FORGOT_PIN_URL = "https://service.example/icashcard/forgot_pin.php";
	private String intentAction;

	public SendForgotPINService() {
		super("SendForgotPINService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This must be set before executeRequest, since sendResponse reads it on every path.
		intentAction = intent.getStringExtra("intentAction");
		executeRequest(intent.getStringExtra("mobileNumber"));
	}

	private void executeRequest(String mobileNumber) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(FORGOT_PIN_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity()).trim();
			System.out.println("forgot pin response:" + result);
			// A reply without STATUS, or one that is not JSON, throws here and ends in the fixed
			// message below.
			sendResponse(new JSONObject(result).getString("STATUS"));
		} catch (Exception e) {
			e.printStackTrace();
			// Covers network errors as well as unreadable replies.
			sendResponse("Unable to get the response from server");
		}
	}

	private void sendResponse(String response) {
		Intent intent = new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("response", response);
		sendBroadcast(intent);
	}
}
