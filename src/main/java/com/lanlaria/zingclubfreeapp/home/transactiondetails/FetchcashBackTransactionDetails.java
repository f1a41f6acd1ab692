/*
 * Runs on the IntentService worker thread to fetch the member's cashback transactions and pass
 * them on as broadcasts. onHandleIntent keeps the two action strings from the starting intent,
 * reads the mobile number from the session preferences, posts it and passes the reply to
 * processResult. Each array element becomes one row broadcast with the same extras the other fetch
 * services use, and one summary broadcast follows through sendResponse. Both action extras must be
 * present on every starting intent, because the fields are overwritten for each intent.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchcashBackTransactionDetails extends IntentService {
	/**
	 * Summary broadcast action from the "tx_action" extra, used by sendResponse.
	 */
	private String tx_action;
	Context context = this;
	/**
	 * Row broadcast action from the "updateTxAction" extra.
	 */
	private String updateTxAction;

	public FetchcashBackTransactionDetails() {
		super("FetchTransactionDetails");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		tx_action = intent.getStringExtra("tx_action");
		updateTxAction = intent.getStringExtra("updateTxAction");
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name),
				Context.MODE_PRIVATE);
		// Uses "0" when the session preferences hold no number.
		String mobileNumber = sp.getString(
				getString(R.string.user_session_name), "0");
		String fetchCashBackTxnUrl = "https://api.example/icashcard/member_cash_back_txn_details.php";
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(fetchCashBackTxnUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs
					.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			// Errors while connecting or reading the body end in the catch below with a single
			// failure summary.
			processResult(result);

		} catch (Exception e) {
			sendResponse(false, "Unable to get the response from server");
			e.printStackTrace();
		}
	}

	private void processResult(String response) throws Exception {
		System.out.println("in fetchCashBackTransaction:" + response);
		try {

			JSONObject jObject = new JSONObject(response);
			// A reply without a "result" array, or one that is not JSON, throws here and yields
			// the failure summary.
			JSONArray jcontentArray = jObject.getJSONArray("result");

			if (jcontentArray.length() > 0) {
				// Two rows, for example, give two row broadcasts, then one success summary; a row
				// missing a key stops the loop after earlier rows were already sent.
				for (int i = 0; i < jcontentArray.length(); i++) {
					JSONObject jcontent = jcontentArray.getJSONObject(i);

					String merchantName = jcontent.getString("merchant_name");
					String crNumber = jcontent.getString("txn_id");
					String status = jcontent.getString("status");
					// Cashback rows carry their value under "cashback_amount", yet it is sent
					// below under the plain "amount" extra, so row receivers read it as they do in
					// the other services.
					String amount = jcontent.getString("cashback_amount");
					String date = jcontent.getString("date");
					String time = jcontent.getString("time");

					System.out.println("customername:" + merchantName
							+ ",txnId:" + crNumber + ",amount:" + amount);

					Intent sendResultIntent = new Intent(updateTxAction);
					sendResultIntent.putExtra("customerName", merchantName);
					sendResultIntent.putExtra("txnId", crNumber);
					sendResultIntent.putExtra("status", status);
					sendResultIntent.putExtra("amount", amount);
					sendResultIntent.putExtra("date", date);
					sendResultIntent.putExtra("time", time);
					sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Restricting to this app's package limits delivery to the app's own
					// receivers.
					sendResultIntent.setPackage(getPackageName());

					sendBroadcast(sendResultIntent);
				}

				sendResponse(true, "success");
			} else {
				// An empty array is reported as a failure with this text.
				String result = "No Cashback transactions found";
				sendResponse(false, result);
			}

		} catch (Exception e) {
			sendResponse(false, "Unable to process the response from server");
			e.printStackTrace();
		}

	}

	/**
	 * Sends the summary: flag true only after all rows were broadcast, plus a message used on
	 * failure.
	 */
	private void sendResponse(boolean flag, String response) {

		Intent intent = new Intent(tx_action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("flag", flag);
		intent.putExtra("response", response);
		sendBroadcast(intent);

	}

}
