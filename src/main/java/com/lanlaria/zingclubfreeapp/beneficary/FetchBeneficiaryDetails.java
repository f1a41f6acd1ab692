/*
 * Runs on the IntentService worker thread. It posts the user's mobile number to the beneficiary
 * endpoint, reads the body as text and parses it as JSON. Every ITEM entry whose IFSCSTATUS is "1"
 * goes out as its own broadcast on the action the caller supplied. A network or parse failure, a
 * non-"0" status, an empty list or no matching entry instead produces a broadcast with a
 * "noresult" extra. A STOP_ACTION broadcast makes the service stop itself, and onDestroy
 * unregisters that receiver.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchBeneficiaryDetails extends IntentService {

	/**
	 * A broadcast with this action and the default category reaches StopServiceReceiver, which
	 * stops the service.
	 */
	public static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.beneficary.FetchBeneficiaryDetails.StopServiceReceiver";

	String mobileNumber;
	/**
	 * This action is chosen by the caller. Every result and failure broadcast uses it, so the
	 * caller's receiver must filter on this action plus the default category.
	 */
	private String fetch_beneficiary_action;

	private StopServiceReceiver stopServiceReceiver;

	public FetchBeneficiaryDetails() {
		super("FetchBeneficiaryDetails");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// This is called for each handled intent. The null check in the helper means only the
		// first call actually registers.
		registerStopServiceReceivers();
		mobileNumber=intent.getStringExtra("mobileNumber");
		fetch_beneficiary_action=intent.getStringExtra("fetch_beneficiary_action");

		String beneficiaryUrl = "https://payments.example/beneficiary/beneficiary_view.php";
		InputStream is=null;
		try 
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(beneficiaryUrl);
			// The capacity of 6 is only a sizing hint, and just one pair is added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 6 );

			// The mobile number is the only form field sent. If the extra is missing, its value is
			// null.
			nameValuePairs.add(new BasicNameValuePair("user_mobileno",mobileNumber));

			httppost.setEntity(new UrlEncodedFormEntity( nameValuePairs ));
			HttpResponse response = httpclient.execute( httppost );
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} 
		catch (Exception e) 
		{
			// If this fails, is stays null; the read below then throws and the noresult broadcast
			// is sent.
			Log.e("log_tag", "Error in http connection "+e.toString());
		}

		//convert response to string
		try
		{
			// The response is decoded as UTF-8 so multi-byte text keeps its characters.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				// readLine drops line endings, so "\n" is appended again. The result therefore
				// ends with a newline, which the JSON parser skips as whitespace.
				sb.append(line + "\n");
				System.out.println("response line:" + line);

			}
			is.close();
			String result = sb.toString();
			System.out.println("result has been generated:" + result);
			// The whole body is parsed in one go only after the stream has been fully read.
			processResponse(result);
		} 
		catch (Exception e) 
		{
			Log.e("log_tag", "Error converting result " + e.toString());
			// Read errors and a null stream from a failed connection both end here. The result is
			// a single noresult broadcast and no parsing.
			failureResponse();
		}
		finally
		{
			// The stream is closed again when an exception skipped the close inside the try.
			// Errors from that close are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * The response must be an object with STATUSCODE "0" and a non-empty ITEM array. Each item
	 * needs IFSCSTATUS, and matching items need twelve more fields. A missing field throws
	 * JSONException, which is caught below. Example: three items with statuses "1", "1" and "1",
	 * where the second lacks BANKNAME. The first item is broadcast, the second throws, and a
	 * noresult broadcast follows, so the receiver sees both kinds.
	 */
	private void processResponse(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("STATUSCODE")) {
					String status = jsonObject.getString("STATUSCODE");
					// The status is compared as a string, so only an exact "0" counts as success.
					if (status.equals("0")) {
						JSONArray successJsonArray = jsonObject.getJSONArray("ITEM");
						if(successJsonArray.length() > 0){
							// Counts the broadcasts sent, so that a list whose entries all fail
							// the IFSCSTATUS test still ends with a noresult broadcast.
							int shown = 0;
							for(int successCount = 0;successCount < successJsonArray.length();successCount++){
								JSONObject beneficiaryjsonObject = successJsonArray.getJSONObject(successCount);
								String ifscStatus=beneficiaryjsonObject.getString("IFSCSTATUS");

								// Entries not equal to "1" are skipped; if none matches, noresult
								// is sent after the loop.
								if(ifscStatus.equals("1")){
									String benefId=beneficiaryjsonObject.getString("BENEID");
									String beneficiaryName=beneficiaryjsonObject.getString("BENENAME");
									String bankName=beneficiaryjsonObject.getString("BANKNAME");
									String branchName=beneficiaryjsonObject.getString("BRANCHNAME");
									String city=beneficiaryjsonObject.getString("CITY");
									String state=beneficiaryjsonObject.getString("STATE");
									String ifsccode=beneficiaryjsonObject.getString("IFSCCODE");
									String accNo=beneficiaryjsonObject.getString("ACCOUNTNO");
									String beneficiaryStatus=beneficiaryjsonObject.getString("BENESTATUS");
									String impsIfsc=beneficiaryjsonObject.getString("IMPSIFSCENABLE");
									String impsNeft=beneficiaryjsonObject.getString("IMPSNEFTENABLE");
									String deleteStatus=beneficiaryjsonObject.getString("DELETESTATUS");


									// Each beneficiary is a separate broadcast, so the receiver
									// has to collect them into its own lists one at a time.
									Intent sendResultIntent = new Intent(fetch_beneficiary_action);
									sendResultIntent.putExtra("beneficiaryId",benefId);
									sendResultIntent.putExtra("beneficiaryName",beneficiaryName);
									sendResultIntent.putExtra("bankName",bankName);
									sendResultIntent.putExtra("branchName",branchName);
									sendResultIntent.putExtra("city",city);
									sendResultIntent.putExtra("state",state);
									sendResultIntent.putExtra("ifscCode",ifsccode);
									sendResultIntent.putExtra("accNumber",accNo);
									sendResultIntent.putExtra("beneficiaryStatus",beneficiaryStatus);
									sendResultIntent.putExtra("ifscStatus",ifscStatus);
									sendResultIntent.putExtra("impsIfsc",impsIfsc);
									sendResultIntent.putExtra("impsNeft",impsNeft);
									sendResultIntent.putExtra("deleteStatus",deleteStatus);
									sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
									// Setting the package limits delivery to receivers inside this
									// app.
									sendResultIntent.setPackage(getPackageName());
									sendBroadcast(sendResultIntent);
									shown++;
								}



							}
							if(shown == 0){
								failureResponse();
							}
						}
						else{
							failureResponse();
						}


					}
					else{
						failureResponse();
					}
				}
				else{
					failureResponse();
				}
			}
			catch(Exception e){
				failureResponse();
			}

		}
	}

	/**
	 * Receivers tell failure apart by the presence of the "noresult" extra. This broadcast carries
	 * no beneficiary fields.
	 */
	private void failureResponse() {
		String Result="No " +" Beneficiary added";

		Intent sendResultIntent = new Intent(fetch_beneficiary_action);
		sendResultIntent.putExtra("noresult",Result);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendResultIntent.setPackage(getPackageName());
		sendBroadcast(sendResultIntent);
	}

	private void registerStopServiceReceivers() {

		IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// The guard stops this service instance from registering a second receiver when it handles
		// later intents.
		if (stopServiceReceiver == null) {
			stopServiceReceiver = new StopServiceReceiver();
			registerReceiver(stopServiceReceiver, intentFilter);
		}

	}

	private void unRegisterStopServiceReceiver() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// That exception, and any other, is ignored here.
			unregisterReceiver(stopServiceReceiver);
		} catch (Exception e) {
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The stop receiver is released when the service ends, whether the work finished or a stop
		// broadcast arrived.
		unRegisterStopServiceReceiver();
	}

	private class StopServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Asks the system to stop this service, which leads to onDestroy and the unregistering
			// of this receiver.
			stopSelf();
		}

	}

}
