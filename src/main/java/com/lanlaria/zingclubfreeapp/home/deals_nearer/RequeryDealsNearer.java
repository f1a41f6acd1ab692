/*
 * Posts a user number, a transaction id and an amount to a requery endpoint and reports the
 * outcome by broadcast. onHandleIntent reads the extras and calls executeRequest, which sends the
 * form, reads the reply and passes it to processResponse. processResponse answers through
 * sendResponse or failureResponse, and both target the action string taken from the same intent. A
 * receiver registered on the first handled intent listens for STOP_ACTION and calls stopSelf, and
 * onDestroy unregisters it.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanlaria.zingclubfreeapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequeryDealsNearer extends IntentService {

	public RequeryDealsNearer() {
		super("RequeryDealsNearer");
	}

	private StopServiceListener stopServiceListener;
	public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.RequeryDealsNearer.StopServiceListener";
	private String REQUERY_DEALS_NEARER_ACTION;

	String userNum,rechargeMobileNum,requeryTxnTd,amount, mobileNum, mobileOperator;
	

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A receiver is registered once, for the first handled intent, and onDestroy
		// unregisters it.
		if (stopServiceListener == null) {
			registerOnStopListners();
		}
		
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name),
				Context.MODE_PRIVATE);
		sp.getString(getString(R.string.user_session_name), "0");
		
		// The action is kept in a field because sendResponse and failureResponse, reached later in
		// this same call chain, build their broadcasts from it.
		REQUERY_DEALS_NEARER_ACTION = intent
				.getStringExtra("REQUERY_DEALS_NEARER_ACTION");
		userNum = intent.getStringExtra("userMobileNumber");
		requeryTxnTd = intent.getStringExtra("rqId");
		amount = intent.getStringExtra("amt");
		executeRequest(userNum, requeryTxnTd, amount);
	}
	
	private void executeRequest(String userNumber,
			String requeryTxnId, String amount) {
		String mobileRechargeUrl = "https://deals.example/icashcard/buy_near_deals_get_requery.php";
		// If the request throws, a failure broadcast is sent and the read below is skipped.
		InputStream is = null;
		String rechargeResult = null;
		
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(mobileRechargeUrl);

			// Form fields are user_mobileno, near_buy_deal_txn_id and amount. The capacity of 6
			// only presizes the list.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

			nameValuePairs
					.add(new BasicNameValuePair("user_mobileno", userNumber));
			nameValuePairs.add(new BasicNameValuePair("near_buy_deal_txn_id",
					requeryTxnId));
			nameValuePairs.add(new BasicNameValuePair("amount",
					amount));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			failureResponse();
			return;
		}

		try {
			// Each line gets "\n" appended, so a one-line reply "x" becomes "x\n". JSONObject
			// still parses that, since it skips whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				System.out.println("response line:" + line);
			}

			// This closes the stream on success. The finally block closes it again and ignores
			// errors, so the stream is also released when reading fails.
			is.close();
			rechargeResult = sb.toString();
			System.out.println("result has been generated:" + rechargeResult);
			processResponse(rechargeResult);

		} catch (Exception e) {
			// A read failure is only logged and sends no broadcast, unlike a failed request, which
			// sends failureResponse.
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) { }
		}			
	}

	/**
	 * A STATUSCODE of "0" sends true with the server's STATUS text. Any other code sends false
	 * with a fixed message. A missing STATUSCODE or unparsable JSON calls failureResponse. For
	 * example, {"STATUSCODE":"0"} without STATUS makes getString throw, which is caught, so
	 * failureResponse is sent.
	 */
	private void processResponse(String result) {
		// 0 is recharge successful
		
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("STATUSCODE")) {
					if (jsonObject.getString("STATUSCODE").equals("0")) {
						String message = jsonObject.getString("STATUS");
						sendResponse(true, message);
					} else {
						String message = "Recharge UnSuccessful.Please Try again later";
						sendResponse(false, message);
					}
				} else {
					failureResponse();
				}
			} catch (Exception e) {
				failureResponse();
			}
		} else {
			failureResponse();
		}		
	}

	/**
	 * The DEFAULT category is added so that receivers whose filters include it match. setPackage
	 * keeps the broadcast inside this app.
	 */
	private void sendResponse(boolean flag, String message) {
		Intent intent = new Intent(REQUERY_DEALS_NEARER_ACTION);
		//adding category to the intent
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("flag" ,flag);
		intent.putExtra("response", message);		
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);
	}

	/**
	 * Sends the same extras that sendResponse(false, ...) would, with a fixed message.
	 */
	private void failureResponse() {
		
		String Result = "Recharge not successful.Please try after some time";
		Intent sendResultIntent = new Intent(REQUERY_DEALS_NEARER_ACTION);
		sendResultIntent.putExtra("flag", false);
		sendResultIntent.putExtra("response", Result);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.setPackage(getPackageName());
		this.sendBroadcast(sendResultIntent);
	}

	/**
	 * Only called while stopServiceListener is null, so each service instance registers at most
	 * one receiver.
	 */
	private void registerOnStopListners() {
		IntentFilter intentFilter = new IntentFilter(
				RequeryDealsNearer.STOP_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceListener = new StopServiceListener();
		registerReceiver(stopServiceListener, intentFilter);	
	}
	
	/**
	 * unregisterReceiver throws when the receiver isn't registered. That exception, and any other,
	 * is swallowed here.
	 */
	private void unRegisterStopserviceListener() {
		try {
			unregisterReceiver(this.stopServiceListener);
		} catch (Exception exception) {
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// cleanup
		unRegisterStopserviceListener();
	}
	
	/**
	 * stopSelf() without a start id stops the service even when intents are still queued. The
	 * intent being handled keeps running on the worker thread.
	 */
	private class StopServiceListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				RequeryDealsNearer.this.stopSelf();
			} catch (Exception e) {
			}
		}
	}
}
