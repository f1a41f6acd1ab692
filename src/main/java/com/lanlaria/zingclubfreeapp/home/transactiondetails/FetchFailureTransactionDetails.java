/*
 * Runs on an IntentService worker thread to fetch the logged-in user's unsuccessful transactions
 * and report them back by broadcast. onHandleIntent stores the two reply actions from the intent,
 * POSTs the mobile number saved in the login SharedPreferences, and hands the response body to
 * processResult. processResult broadcasts each transaction on updateTxAction, then sendResponse
 * broadcasts the overall outcome on tx_action. Every failure path ends in sendResponse(false,
 * ...).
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

public class FetchFailureTransactionDetails extends IntentService {
	Context context=this;

	private String tx_action;
	private String updateTxAction;
	public FetchFailureTransactionDetails(){
		super("FetchTransactionDetails");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// These fields must be set before processResult or sendResponse run, since both build
		// their intents from them.
		tx_action = intent.getStringExtra("tx_action");
		updateTxAction = intent.getStringExtra("updateTxAction");

		SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
		// With no stored session the number falls back to "0", which is still posted.
		String mobileNumber = sp.getString(getString(R.string.user_session_name), "0");
		String fetchFailureTxnUrl = "https://members.example/icashcard/member_unsuccess_txn_details.php";
		HttpClient httpclient = new DefaultHttpClient();
		
		try {

			HttpPost httppost = new HttpPost(fetchFailureTxnUrl);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        String result = EntityUtils.toString(response.getEntity());
	        processResult(result);
			
		} catch (Exception e) {
			// Network and read errors land here; JSON errors are caught inside processResult
			// instead.
			sendResponse(false,"Unable to get the response from server");
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections after each request.
			httpclient.getConnectionManager().shutdown();
		}
		
	}
	
	
	private void processResult(String jsonString) throws Exception {
		
		System.out.println("in fetchFailureTransaction:"+jsonString);
		
		try {
			
			// Expects an object with a "result" array; a non-object body or a missing key throws
			// JSONException, which is caught below.
			JSONObject json = new JSONObject(jsonString);
			JSONArray jsonArray=json.getJSONArray("result");
			if(jsonArray.length() > 0){
				// Each transaction is broadcast on its own, then the final status follows
				for(int index = 0;index<jsonArray.length();index++){
					
					JSONObject jsonContent=jsonArray.getJSONObject(index);
					
					// getString throws when any of these six keys is absent, ending the loop; rows
					// already broadcast stay on screen and a failure status follows.
					String customerName=jsonContent.getString("merchant_name");
					String txnId=jsonContent.getString("txn_id");
					String status=jsonContent.getString("status");
					String amount=jsonContent.getString("amount");
					String date=jsonContent.getString("date");
					String time=jsonContent.getString("time");
					
					System.out.println("customername:"+customerName+",txnId:"+txnId+",amount:"+amount);
				
					Intent sendResultIntent = new Intent(updateTxAction);
					// setPackage limits delivery to receivers in this app.
					sendResultIntent.setPackage(getPackageName());
					sendResultIntent.putExtra("customerName", customerName);
					sendResultIntent.putExtra("txnId", txnId);
					sendResultIntent.putExtra("status", status);
					sendResultIntent.putExtra("amount", amount);

					sendResultIntent.putExtra("date", date);
					sendResultIntent.putExtra("time", time);
					
					sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					sendBroadcast(sendResultIntent);
					
				}
				sendResponse(true,"success");
				
			}else{
				// Example: a body of {"result":[]} has length 0 and ends here with flag false.
				String result = "No Failure transactions found";
				sendResponse(false,result);
				
			}
			
		} catch (Exception e) {
			sendResponse(false,"Unable to get the response from server");
			e.printStackTrace();
		}
		
	}
	

	/**
	 * The fragment reads "flag" and, when it is false, shows "response" as its message.
	 */
	private void sendResponse(boolean flag,String response) {
		Intent intent = new Intent(tx_action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("flag", flag);
		intent.putExtra("response", response);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		
	}

}
