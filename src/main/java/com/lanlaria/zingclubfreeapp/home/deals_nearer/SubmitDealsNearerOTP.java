/*
 * Submits a one-time password for a nearby-deal purchase on a background worker thread and
 * broadcasts the server's verdict back inside the app. onHandleIntent copies the reply action and
 * form values from the starting intent into fields. executeRequest posts them and reads the body,
 * and processResponse parses it as JSON and picks one of two broadcast helpers by status code.
 * IntentService hands intents over one at a time, so each request overwrites the shared fields
 * before reading them. A receiver for STOP_ACTION lets another component end the service early,
 * and onDestroy unregisters it.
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

public class SubmitDealsNearerOTP extends IntentService{
	
	/**
	 * Action that, when broadcast, makes StopServiceListener stop this service.
	 */
	public static final String STOP_ACTION ="com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsNearerOTP.StopServiceListener";
	/**
	 * Reply action chosen by the caller for each request; every result broadcast uses it, so the
	 * caller's receiver must filter on the same string.
	 */
	private String DEALS_NEARER_OTP_SUBMIT_ACTION;
	String mobileNum,txnId,submitOtp,amount,ipAddress,mobileOperator,recMobileNumber;
	private StopServiceListener stopServiceListener;
	public SubmitDealsNearerOTP() {
		super("SubmitDealsNearerOTP");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The null check keeps the stop receiver registered once per service instance, even though
		// onHandleIntent runs for each queued intent.
		if(stopServiceListener==null) registerOnStopListners();
		SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name),Context.MODE_PRIVATE);
		sp.getString(getString(R.string.user_session_name), "0");
		
		// Extras are kept in fields so sendResponse and sendReTransaction can reach the reply
		// action without it being passed down.
		DEALS_NEARER_OTP_SUBMIT_ACTION=intent.getStringExtra("DEALS_NEARER_OTP_SUBMIT_ACTION");
		mobileNum=intent.getStringExtra("mobileNumber");
		txnId=intent.getStringExtra("txId");
		submitOtp=intent.getStringExtra("otp");
		ipAddress=intent.getStringExtra("ipAddress");
		amount=intent.getStringExtra("amount");
		
		
		executeRequest(mobileNum,txnId,submitOtp,ipAddress,amount);
		
	}

	/**
	 * Posts the five values as a URL-encoded form and hands the decoded body to processResponse;
	 * any failure on the way ends in a false broadcast with a retry message.
	 */
	private void executeRequest(String mobileNumber, String txId,  String otp,String ip,String amount) {
		
		 String mobileRechargeUrl = "https://api.example/icashcard/buy_near_deals_otp.php";
	     String result = null;
	     InputStream is = null;
	     System.out.println("check deals nearer otp class"+mobileNumber+amount);
	     // http post
	     try {
	         HttpClient httpClient = new DefaultHttpClient();
	         HttpPost httpPost = new HttpPost(mobileRechargeUrl);
	         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
	         nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
	         nameValuePairs.add(new BasicNameValuePair("near_buy_deal_txn_id", txId));
	         nameValuePairs.add(new BasicNameValuePair("otp", otp));
	         nameValuePairs.add(new BasicNameValuePair("ip_address", ip));
	         nameValuePairs.add(new BasicNameValuePair("amount", amount));
	         // Each value goes out under the key shown, so txId is sent as near_buy_deal_txn_id
	         // and ip as ip_address.
	         httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	         HttpResponse response = httpClient.execute(httpPost);
	         HttpEntity entity = response.getEntity();
	         is = entity.getContent();
	     } catch (Exception e) {
	         // If the POST fails, is stays null, so building the reader below throws and the
	         // second catch sends the failure broadcast.
	         e.printStackTrace();
	     }

	     //convert response to string
	     try{
	            // ISO-8859-1 maps each byte to one char, so decoding cannot fail on odd bytes;
	            // readLine drops line endings and each line gets a newline back, which does not
	            // stop the JSON parse.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	            StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                       sb.append(line + "\n");
	                       System.out.println("response line neaer:"+line);
	            }
	            is.close();
		        result=sb.toString();   
		        System.out.println("result has been generated in deals nearer:"+result);
		        // processResponse catches its own exceptions, so the catch below only sees read or
		        // decode failures.
		        processResponse(result);
	           
	     }catch(Exception e){
	            Log.e("log_tag", "Error converting result "+e.toString());
	            // A fixed message replaces the failed result so the caller still gets readable
	            // text under status.
	            result= "Please try after some time...";
	            e.printStackTrace();
	            sendResponse(false,result);
	      }finally{
	            // Closes the stream if the read threw before the close above; any close error is
	            // ignored.
	            try{ if(is!=null) is.close(); }catch(Exception closeError){}
	      }
		
	}
	/**
	 * Routes by STATUSCODE: "0" sends success with STATUS, "2" sends failure plus the code, and
	 * anything else sends failure with STATUS. For example {"STATUSCODE":"2","STATUS":"x"}
	 * broadcasts flag false, status x and statusCode 2. A missing STATUS or a non-JSON body throws
	 * into the catch, which sends a fixed retry message.
	 */
	private void processResponse(String result) {
		   
		   System.out.println("process Response value nearer"+result+amount);
		   if(result !=null){
			   try{
		              JSONObject jsonObject = new JSONObject(result);
		                              if(jsonObject.has("STATUSCODE")){
		                            	  if(jsonObject.getString("STATUSCODE").equals("0")){
		                            		  
		                            		  System.out.println("process Response in deals near after otp submit");
		                            		  String response=jsonObject.getString("STATUS");
		                            		  sendResponse(true,response);
		                            	  }else if(jsonObject.getString("STATUSCODE").equals("2")){
		                            		  String statusCode=jsonObject.getString("STATUSCODE");
		                            		  String response=jsonObject.getString("STATUS");
		                            		  sendReTransaction(false,statusCode,response);
		                            	  }else{
		                            		  String response=jsonObject.getString("STATUS");
		                            		  sendResponse(false,response);
		                            	  }
		                                
		                              }else{
		                            	  System.out.println("process Response has not status code ");
		                            	  // Without STATUSCODE the reply still fails and carries
		                            	  // STATUS; if that key is absent too, getString throws
		                            	  // and the catch replies instead.
		                            	  sendResponse(false,jsonObject.getString("STATUS"));
		                              }
		        
		       }catch(Exception e){
		    	   System.out.println("process Response null in catch after otp submit");
		    	   String message="Please try after some time";
		    	   sendResponse(false,message);
		       }
			   
		   }else{
			   System.out.println("response is null");
			   
		   }
		
	}
	 /**
	  * Reply for every case except code 2, carrying the flag and status extras.
	  */
	 private void sendResponse(boolean flag,String message) {
		    Intent intent = new Intent(DEALS_NEARER_OTP_SUBMIT_ACTION);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        intent.putExtra("flag",flag);
	        intent.putExtra("status", message);
	        // setPackage limits delivery to receivers in this app's own package.
	        intent.setPackage(getPackageName());
	        sendBroadcast(intent);
	}
	 
		/**
		 * Same as sendResponse but adds statusCode, which lets a receiver separate the code 2
		 * outcome from other failures.
		 */
		private void sendReTransaction(boolean flag, String code, String message) {
		     Intent intent = new Intent(DEALS_NEARER_OTP_SUBMIT_ACTION);
		     intent.addCategory(Intent.CATEGORY_DEFAULT);
		     intent.putExtra("flag",flag);
		     intent.putExtra("status", message);
		     intent.putExtra("statusCode", code);
		     intent.setPackage(getPackageName());
		     sendBroadcast(intent);
		}
	/**
	 * Registers StopServiceListener at runtime for STOP_ACTION; it stays registered until
	 * onDestroy.
	 */
	private void registerOnStopListners() {
			
		    IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        stopServiceListener = new StopServiceListener();
	        registerReceiver(stopServiceListener, intentFilter);
	}
	
	/**
	 * unregisterReceiver throws if the receiver was never registered, for example when no intent
	 * was handled, so that error is ignored.
	 */
	private void unRegisterStopserviceListener() {
	        
			 try{
	            unregisterReceiver(stopServiceListener);
	            }catch(Exception receiverError){}
     }
	
	 private class StopServiceListener extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            try{
	                 // stopSelf ends the service and leads to onDestroy; a request already running
	                 // on the worker thread keeps going.
	                 stopSelf();
	             }catch (Exception receiverError){}
	        }
	 }
	 
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        
	         unRegisterStopserviceListener();
	    }

}
