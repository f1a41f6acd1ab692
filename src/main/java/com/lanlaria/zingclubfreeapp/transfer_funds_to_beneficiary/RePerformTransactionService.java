/*
 * Runs on the IntentService worker thread to ask a remote endpoint for the final status of a
 * transaction. It posts the logged-in mobile number and the transaction id, reads a JSON reply and
 * broadcasts the outcome on the action named by the caller's intentAction extra. processResult
 * turns the reply into a flag and a message for sendResponse, and any network or parsing error
 * becomes a failure broadcast. A receiver registered on the first request stops the service when
 * STOP_ACTION arrives, and onDestroy unregisters it.
 */
package com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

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

public class RePerformTransactionService extends IntentService {

	/**
	 * Set for each request before any broadcast is sent; sendResponse uses it as the reply action.
	 */
	private String intentAction;
	private StopService stopServiceReceiver;
	/**
	 * The transfer screen broadcasts this action when the user cancels its requery busy dialog.
	 */
	protected final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.RePerformTransactionService";

	public RePerformTransactionService() {
		super("RePerformTransactionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		registerOnStopListners();
		final SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name), MODE_PRIVATE);
		// Falls back to the string "0" when no session number is stored.
		String mobileNumber = sp.getString(
				getString(R.string.user_session_name), "0");
		String txnId = intent.getStringExtra("txnId");
		intentAction = intent.getStringExtra("intentAction");

		String transferAmountUrl = "https://api.example/icashcard/transaction_requery.php";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(transferAmountUrl);

		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("user_mobileno",
				mobileNumber));
		nameValuePairs.add(new BasicNameValuePair("mer_txn_id", txnId));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			processResult(result);
		} catch (Exception e) {
			// Any exception lands here and ends as a failure broadcast with a fixed message,
			// including a JSON reply without STATUSCODE thrown out of processResult.
			sendResponse(false, "Unable to transfer Money");
		}

	}

	private void processResult(String result) throws Exception {
		System.out.println("result is:" + result);
		String response;
		JSONObject jsonObject = new JSONObject(result);
		// Only STATUSCODE "0" counts as success. The "Success" text matters because the transfer
		// screen's requery receiver compares the message to "success", ignoring case.
		if (jsonObject.getString("STATUSCODE").equals("0")) {
			sendResponse(true, "Success");
		} else {
			response = "Unable to transfer Money";
			// Other codes report the server's STATUS text when it is present, otherwise the
			// generic failure message.
			if (jsonObject.has("STATUS")) {
				response = jsonObject.getString("STATUS");
			}
			sendResponse(false, response);
		}
	}

	private void sendResponse(boolean flag, String response) {
		Intent intent = new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("flag", flag);
		intent.putExtra("response", response);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void registerOnStopListners() {
		// The guard keeps a later queued request from registering a second receiver.
		if (stopServiceReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceReceiver = new StopService();
		registerReceiver(stopServiceReceiver, intentFilter);
	}

	private class StopService extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				stopSelf();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions are ignored, such as when no receiver was registered.
			unregisterReceiver(stopServiceReceiver);
		} catch (Exception e) {

		}
	}
}
