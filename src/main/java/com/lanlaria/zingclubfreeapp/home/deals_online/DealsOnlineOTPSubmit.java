/*
 * Submits a one-time password for a deal purchase to a remote endpoint and reports the outcome as
 * a broadcast within the app. Each incoming intent carries the reply action plus the mobile
 * number, transaction id, OTP, IP address and amount. onHandleIntent copies these into fields,
 * executeRequest posts them as a form and reads the body, and processResponse parses it as JSON
 * and chooses sendResponse or sendReTransaction. A receiver for STOP_ACTION is registered on the
 * first intent and removed in onDestroy, so another component can stop the service.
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

public class DealsOnlineOTPSubmit extends IntentService{
	/**
	 * StopServiceListener listens for this action with the default category, and receiving it
	 * makes the service call stopSelf.
	 */
	public static final String STOP_ACTION =
	         "com.lanlaria.zingclubfreeapp.home.deals_online.DealsOnlineOTPSubmit.StopServiceListener";
	private StopServiceListener stopServiceListener;
	/**
	 * Every intent overwrites these per-request values. DEALS_OTP_SUBMIT_ACTION must be set before
	 * either send method runs, because both build their reply intent from it.
	 */
	private String DEALS_OTP_SUBMIT_ACTION,mobileNum,submitOtp,txnId,ipAddress,amount;
	
	public DealsOnlineOTPSubmit() {
		super("DealsOnlineOTPSubmit");
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		// Called for every intent on the worker thread, but the null check inside means the
		// receiver is registered only once per service instance.
		registerOnStopListners();
		SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
	    sp.getString(getString(R.string.user_session_name), "0");
		DEALS_OTP_SUBMIT_ACTION=intent.getStringExtra("DEALS_OTP_SUBMIT_ACTION");
		mobileNum=intent.getStringExtra("mobileNumber");
		txnId=intent.getStringExtra("txId");
		submitOtp=intent.getStringExtra("otp");
		ipAddress=intent.getStringExtra("ipAddress");
		amount=intent.getStringExtra("amount");
		
		// Everything after this call, including the reply broadcast, runs synchronously on the
		// IntentService worker thread.
		executeRequest(mobileNum, txnId, submitOtp, ipAddress, amount);

		}
	
	@SuppressWarnings("deprecation")
	private void executeRequest(String mobileNumber, String txId,String otp,String ip,String amount) 
	{
		String result=null;
		String mobileRechargeUrl = "https://service.example/api/buy_deals_otp.php";
		InputStream is = null;
		System.out.println("check deals online otp class"+mobileNumber+amount);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(mobileRechargeUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("buy_deal_txn_id", txId));
			nameValuePairs.add(new BasicNameValuePair("otp",otp));
			nameValuePairs.add(new BasicNameValuePair("ip_address",ip));
			nameValuePairs.add(new BasicNameValuePair("amount",amount));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the POST above threw, is is still null and the InputStreamReader constructor throws
		// here, so a failed request still ends in the catch below and broadcasts a false "Please
		// try after some time" reply.
		try {
			// The body is decoded as ISO-8859-1 and each line is re-joined with "\n", so a
			// non-empty result always ends with a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line + "\n");
				System.out.println("response line:" + line);
			} 
			is.close();

			result = sb.toString();
			System.out.println("result has been generated:"+result);
			// processResponse catches its own exceptions, so a JSON error never reaches the catch
			// below and never produces a second reply.
			processResponse(result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			result = "Please try after some time";
			e.printStackTrace();
			sendResponse(false,result);
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Maps the server JSON onto one broadcast. STATUSCODE "0" sends flag true with STATUS. "2"
	 * sends flag false with STATUS and the code under "statuscode". Any other code sends flag
	 * false with STATUS. Text that is not JSON ends in the catch with the fixed retry message.
	 * Example: {"STATUSCODE":"2","STATUS":"Pending"} becomes
	 * sendReTransaction(false,"2","Pending").
	 */
	private void processResponse(String result) {
    	String response_status;
    	System.out.println("process Response"+result+amount);
    	if(result!=null){
    		try {
    		JSONObject jsonObject=new JSONObject(result);
    		if(jsonObject.has("STATUSCODE")==true){
    			if(jsonObject.getString("STATUSCODE").equals("0")){
        			System.out.println("process Response in deals online after otp submit");
        			response_status=jsonObject.getString("STATUS");
        			sendResponse(true, response_status);
        		}else if(jsonObject.getString("STATUSCODE").equals("2")){
        			String statusCode=jsonObject.getString("STATUSCODE");
        			response_status=jsonObject.getString("STATUS");
        		sendReTransaction(false,statusCode,response_status);
        		}
        		else{
        		response_status=jsonObject.getString("STATUS");
        			sendResponse(false, response_status);
        		}
    		}else{
    			System.out.println("process Response has not status code ");
    			// STATUS is sent; if it is absent this throws, and the catch sends the retry
    			// message instead.
    			response_status=jsonObject.getString("STATUS");
    			sendResponse(false,response_status);
    		}
    		
			} catch (Exception e) {
				System.out.println("process Response null in catch after otp submit");
				response_status="Please try after some time";
				sendResponse(false,response_status);
			}
    	}else{
    		System.out.println("response is null");
    		
    	}
	}
	
	/**
	 * setPackage limits the reply to this app. The boolean travels as "flag" and the second
	 * argument as "status".
	 */
	private void sendResponse(boolean flag, String dealsOnlineTxnId){
		Intent sendResultIntent=new Intent(DEALS_OTP_SUBMIT_ACTION);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.putExtra("flag", flag);
		sendResultIntent.putExtra("status", dealsOnlineTxnId);
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
		
	}
	/**
	 * Sends the same reply as sendResponse plus a "statuscode" extra, which lets the receiver tell
	 * the code-"2" case apart from other failures.
	 */
	private void sendReTransaction(boolean flag, String statusCode,
			String response_status) {
		Intent sendResultIntent=new Intent(DEALS_OTP_SUBMIT_ACTION);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.putExtra("flag", flag);
		sendResultIntent.putExtra("status", response_status);
		sendResultIntent.putExtra("statuscode", statusCode);
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
		
	}
	private void registerOnStopListners() 
	{
		if(stopServiceListener!=null){
			return;
		}
		IntentFilter otpFilter=new IntentFilter(DealsOnlineOTPSubmit.STOP_ACTION);
		otpFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceListener=new StopServiceListener();
		registerReceiver(stopServiceListener, otpFilter);
	}
	/**
	 * Registered at runtime without a handler, so onReceive runs on the main thread and stops the
	 * whole service; any exception from stopSelf is ignored.
	 */
	private class StopServiceListener extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				DealsOnlineOTPSubmit.this.stopSelf();
			}catch(Exception e){
				
			}
		}
		
	}
	/**
	 * Swallows the IllegalArgumentException that unregisterReceiver throws when the receiver was
	 * never registered, for example if the service is destroyed before handling any intent.
	 */
	private void unRegisterStopserviceListener() 
	{
		try{
			unregisterReceiver(stopServiceListener);
		}catch(Exception e){}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterStopserviceListener();
	}
	

}
