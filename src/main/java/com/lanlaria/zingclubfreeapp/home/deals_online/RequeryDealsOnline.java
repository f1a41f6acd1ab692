/*
 * Runs a background requery of a deal purchase: for each intent it takes the user's mobile number,
 * requery transaction id and amount from the extras, posts them as a form to a remote PHP
 * endpoint, parses the JSON reply and broadcasts the outcome inside this app. The caller picks the
 * broadcast action through the REQUERY_DEALS_ONLINE_ACTION extra, which sendResponse,
 * failureResponse and sendReTxn all reuse. A receiver for STOP_ACTION is registered at the start
 * of work and unregistered in onDestroy, so another component can end the service early.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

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

public class RequeryDealsOnline extends IntentService {
	String mobileNum;
	String mobileOperator;
	String userNum;
	String requeryTxnTd;
	String amount;
	private String REQUERY_DEALS_ONLINE_ACTION;
	String rechargeMobileNum;
	private StopServiceListener stopServiceListener;
	public static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_online.RequeryDealsOnline.StopServiceListener";
	public RequeryDealsOnline() {
		super("RequeryDealsOnline");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Registered before the blocking request so a stop broadcast can arrive while it runs; the
		// null guard inside keeps repeat intents from registering a second receiver.
		registerOnStopListners();
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name),
				Context.MODE_PRIVATE);
		String userId_session = sp.getString(
				getString(R.string.user_session_name), "0");
		// Must be set before executeRequest, because every result broadcast is built with this
		// action; a caller that omits the extra gets broadcasts with a null action.
		REQUERY_DEALS_ONLINE_ACTION = intent
				.getStringExtra("REQUERY_DEALS_ONLINE_ACTION");
		userNum = intent.getStringExtra("userMobileNumber");
		requeryTxnTd = intent.getStringExtra("rqId");
		amount=intent.getStringExtra("amt");
		
		executeRequest(userNum, requeryTxnTd,amount);
		
		
	}

	/**
	 * Two phases: any exception while sending or getting the entity broadcasts a failure and
	 * returns early, while an exception while reading the body is only logged and broadcasts
	 * nothing.
	 */
	private void executeRequest(final String number, final String reqTId, final String amount) {

		InputStream is = null;

		String result = "";
		String mobileRechargeUrl = "https://service.example/icashcard/buy_deals_get_requery.php";
		try {
			
			 
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpPost httppost = new HttpPost(mobileRechargeUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", number));
			nameValuePairs.add(new BasicNameValuePair("buy_deal_txn_id", reqTId));
			nameValuePairs.add(new BasicNameValuePair("amount", amount));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			is = entity.getContent();

		} catch (Exception e) {

			// response  error
			failureResponse();
			return;
		}

		// convert response to string
		
		try {
			// Decodes the body as ISO-8859-1 and appends "\n" after each line, so a one-line JSON
			// reply ends with a trailing newline before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				System.out.println("response line:"+line);
			}
			// response stream of content closed
			is.close();
			result = sb.toString();
			System.out.println("result has been generated:"+result);
			processResponse(result);
			
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * Maps the reply to one broadcast. STATUSCODE "0" sends flag true with the server's STATUS
	 * text. Any other STATUSCODE sends flag false with a fixed message. A missing STATUSCODE,
	 * unparsable JSON or a null result goes to failureResponse. Example:
	 * {"STATUSCODE":"0","STATUS":"Done"} gives sendResponse(true,"Done").
	 */
	private void processResponse(String result) {
		
		String Result;
		if(result!=null){
		JSONObject jObject;
		try {
			jObject = new JSONObject(result);
			if (jObject.has("STATUSCODE")) {
			if (jObject.getString("STATUSCODE").equals("0")) {
				Result = jObject.getString("STATUS");
				sendResponse(true,Result);
			}
			else{
			  Result="Recharge UnSuccessful.Please Try again later";
				sendResponse(false,Result);
				
			}
			} else {
				failureResponse();
			}
		} catch (Exception e) {
			
			failureResponse();
		}
		}
		else{
		
			failureResponse();
		}
	}
	
	/**
	 * Same action and flag/response extras as sendResponse, plus status, system reference, number
	 * and amount extras.
	 */
	private void sendReTxn(boolean flag,String result,String resStatus,String sysRef,String num,String amt){
		Intent sendResultIntent = new Intent(
				REQUERY_DEALS_ONLINE_ACTION);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.putExtra("flag", flag);
		sendResultIntent.putExtra("response", result);
		sendResultIntent.putExtra("resStatus", resStatus);
		sendResultIntent.putExtra("systemReference", sysRef);
		sendResultIntent.putExtra("num", num);
		sendResultIntent.putExtra("amt", amt);
		// Limits delivery to receivers in this app's own package.
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
	}
	private void sendResponse(boolean flag,String result) {
		Intent sendResultIntent = new Intent(
				REQUERY_DEALS_ONLINE_ACTION);
		
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.putExtra("flag", flag);
		sendResultIntent.putExtra("response", result);
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
	}
	
	/**
	 * Receivers tell this apart from a non-zero STATUSCODE only by the message text, since both
	 * carry flag false.
	 */
	private void failureResponse() {
		
		String Result = "Recharge not successful.Please try after some time";
		Intent sendResultIntent = new Intent(
				REQUERY_DEALS_ONLINE_ACTION);
		sendResultIntent.putExtra("flag", false);
		sendResultIntent.putExtra("response", Result);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
	}
	
	private void registerOnStopListners() {
		if (stopServiceListener != null) {
			return;
		}

		IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
				
			
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceListener = new StopServiceListener();
		registerReceiver(stopServiceListener, intentFilter);
	}
	
	/**
	 * Swallows the exception unregisterReceiver throws when the receiver was never registered, for
	 * example if the service is destroyed before any intent was handled.
	 */
	private void unRegisterStopserviceListener(){
		
		try{
			unregisterReceiver(stopServiceListener);
		}catch(Exception ex){}
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		unRegisterStopserviceListener();
		
		
	}
	
	
	
	/**
	 * Calls stopSelf on the outer service, which leads to onDestroy and so to this receiver being
	 * unregistered.
	 */
	private class StopServiceListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				RequeryDealsOnline.this.stopSelf();

			} catch (Exception ex) {}

		}

	}
}
