/*
 * Sends a money transfer request to a remote endpoint on the IntentService worker thread and
 * reports the outcome as a broadcast. onHandleIntent reads the logged-in mobile number from shared
 * preferences and posts it with the beneficiary id and amount from the intent. It then passes the
 * response body to processResult, which turns the JSON STATUSCODE into a success or failure
 * broadcast through sendResponse. The broadcast action comes from the caller's "intentAction"
 * extra, kept in a field so later steps can reuse it. A receiver registered on the first request
 * lets another component stop the service with STOP_ACTION.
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

public class TransferAmountToBeneficiaryService extends IntentService {
	/**
	 * Set from each incoming intent before any reply is sent, because sendResponse builds its
	 * broadcast Intent from this value.
	 */
	private String intentAction;
	private StopService stopServiceReceiver; 
	protected static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.TransferAmountToBeneficiaryService";
	public TransferAmountToBeneficiaryService() {
		super("TransferAmountToBeneficiaryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The null check inside means several intents handled by the same instance register the
		// receiver only once.
		registerOnStopListners();

		SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name),
				MODE_PRIVATE);
		// Falls back to "0" when no login session has been stored.
		String mobileNumber = sp.getString(getString(R.string.user_session_name),
				"0");
		String beneficiaryId = intent.getStringExtra("beneficiaryId");
		String amount = intent.getStringExtra("amount");
		intentAction = intent.getStringExtra("intentAction");
		String transferAmountUrl = "https://api.example/service/transaction.php";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(transferAmountUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

		nameValuePairs.add(new BasicNameValuePair("user_mobileno",
				mobileNumber));
		nameValuePairs
				.add(new BasicNameValuePair("beneficiary_id", beneficiaryId));
		nameValuePairs.add(new BasicNameValuePair("amount", amount));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			processResult(result);

		} catch (Exception e) {
			// Any failure in encoding, network I/O or JSON parsing (processResult rethrows) ends
			// here with status code "1" and an empty transaction id.
			sendResponse(false, "Unable to transfer Money", "1", "");

		}

	}

	private void processResult(String result) throws Exception {
		System.out.println("inside transfer amount to beneficiary service:"+result);

		JSONObject jsonObject = new JSONObject(result);
		String statusCode = jsonObject.getString("STATUSCODE");
		// Only "0" counts as success. Any other code, for example "2", is reported as a failure
		// with STATUS and MERTXN when present, or the default texts when not.
		if (statusCode.equals("0")) {
			sendResponse(true, "Success", statusCode, "");
		} else {
			String response = "Unable to transfer Money";
			String txnId = "Unable to get txnId";
			if (jsonObject.has("STATUS")) {
				response = jsonObject.getString("STATUS");
			}
			if (jsonObject.has("MERTXN")) {
				txnId = jsonObject.getString("MERTXN");
			}
			sendResponse(false, response, statusCode, txnId);

		}

	}

	private void sendResponse(boolean flag, String response, String statusCode,
			String txnId) {
		Intent intent = new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("flag", flag);
		intent.putExtra("response", response);
		intent.putExtra("statusCode", statusCode);
		intent.putExtra("txnId", txnId);
		// Limits delivery to receivers inside this app's package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	private void registerOnStopListners() {
		if (stopServiceReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceReceiver = new StopService();
		registerReceiver(stopServiceReceiver, intentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The empty catch covers a destroy that happens before any receiver was registered.
			unregisterReceiver(stopServiceReceiver);
		}
		catch(Exception e)
		{

		}
	}

	private class StopService extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Asks the service to stop.
				TransferAmountToBeneficiaryService.this.stopSelf();
			} catch (Exception e) {
				
			}
		}
	}

}
