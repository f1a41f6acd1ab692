/*
 * Fetches a user's beneficiaries from a remote endpoint on the IntentService worker thread and
 * reports them back to the caller as broadcasts. onHandleIntent posts the mobile number as a form
 * field, reads the body as UTF-8 text and passes it to processResponse. processResponse parses the
 * JSON and sends one broadcast for each item whose MMIDSTATUS is "1". Every broadcast uses the
 * action string the caller put in the start intent and is limited to this app's package; failures
 * and empty results send a broadcast with a "noresult" extra instead. A receiver registered for
 * each request listens for STOP_ACTION and calls stopSelf.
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

//this class will help to fetch  mmid based beneficiary

public class FetchMMIDBeneficiaryDetails extends IntentService {
	/**
	 * Reply action taken from the start intent; every result broadcast uses it, so the caller's
	 * receiver must filter on the same string.
	 */
	private String fetch_mmid_beneficiary_action;
	private StopServiceReceiver stopServiceReceiver;
	public static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.beneficary.FetchMMIDBeneficiaryDetails.StopServiceReceiver";
	String mobileNumber;

	public FetchMMIDBeneficiaryDetails() {
		super("FetchMMIDBeneficiaryDetails");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent runs once per queued intent, and registerStopServiceReceivers creates a
		// new receiver each time, so the previous one is dropped first; on the first call the
		// field is null and the resulting exception is swallowed.
		unRegisterStopServiceReceiver();
		registerStopServiceReceivers();

		mobileNumber = intent.getStringExtra("mobileNumber");
		fetch_mmid_beneficiary_action = intent.getStringExtra("fetch_mmid_beneficiary_action");
		String beneficiaryUrl = "https://payments.example/icashcard/beneficiary_view.php";

		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(beneficiaryUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

			// The server receives only this one field, the caller's mobile number.
			nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			// When the request fails, is stays null, so the InputStreamReader constructor below
			// throws and the second catch sends the "No more Beneficiary" result.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back, so a non-empty result always ends with "\n";
				// JSONObject ignores trailing whitespace.
				sb.append(line + "\n");

				System.out.println("response line:" + line);

			}
			is.close();
			String result = sb.toString();
			System.out.println("result has been generated:" + result);
			// processResponse catches its own parse errors, so the catch below handles only
			// reading and stream errors.
			processResponse(result);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			try {
				is.close();
			} catch (Exception ex) {
			}
			// This text differs from failureResponse's "No  Beneficiary added"; the activity shows
			// whichever text arrives in the noresult extra.
			String Result = "No more Beneficiary";
			Intent sendResultIntent = new Intent(fetch_mmid_beneficiary_action);
			sendResultIntent.setPackage(getPackageName());
			sendResultIntent.putExtra("noresult", Result);
			sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(sendResultIntent);
		}

	}

	/**
	 * Expects an object with STATUSCODE "0" and an ITEM array. For example, with ITEM holding two
	 * entries whose MMIDSTATUS values are "1" and "0", one broadcast is sent, found becomes true,
	 * and no failure broadcast follows.
	 */
	private void processResponse(String response) {
		System.out.println("process Response method");
		if (response != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);

				if (jsonObject.has("STATUSCODE")) {
					if ((jsonObject.getString("STATUSCODE")).equals("0")) {
						JSONArray successJsonArray = jsonObject.getJSONArray("ITEM");

						if (successJsonArray.length() > 0) {
							boolean found = false;
							// Matching items are broadcast one at a time in array order, and the
							// receiver appends each on arrival.
							for (int i = 0; i < successJsonArray.length(); i++) {
								JSONObject beneficiaryjsonObject = successJsonArray.getJSONObject(i);
								// only beneficiaries with MMIDSTATUS 1 are included
								String mmidStatus = beneficiaryjsonObject.getString("MMIDSTATUS");
								if (mmidStatus.equals("1")) {
									found = true;
									String benefId = beneficiaryjsonObject.getString("BENEID");
									String beneficiaryName = beneficiaryjsonObject.getString("BENENAME");
									String mmid = beneficiaryjsonObject.getString("MMID");
									String mobileNo = beneficiaryjsonObject.getString("MOBILE");
									String beneficiaryStatus = beneficiaryjsonObject.getString("BENESTATUS");
									String impsMMID = beneficiaryjsonObject.getString("IMPSMMIDENABLE");
									String impsNeft = beneficiaryjsonObject.getString("IMPSNEFTENABLE");
									String deleteStatus = beneficiaryjsonObject.getString("DELETESTATUS");

									Intent sendResultIntent = new Intent(fetch_mmid_beneficiary_action);
									sendResultIntent.setPackage(getPackageName());

									sendResultIntent.putExtra("beneficiaryId", benefId);
									sendResultIntent.putExtra("beneficiaryName", beneficiaryName);
									sendResultIntent.putExtra("mmid", mmid);
									sendResultIntent.putExtra("mobileNum", mobileNo);
									sendResultIntent.putExtra("beneStatus", beneficiaryStatus);
									sendResultIntent.putExtra("mmidStatus", mmidStatus);
									sendResultIntent.putExtra("impsMMID", impsMMID);
									sendResultIntent.putExtra("impsNeft", impsNeft);
									sendResultIntent.putExtra("deleteStatus", deleteStatus);
									sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
									sendBroadcast(sendResultIntent);
								}
							}
							// Covers a non-empty array in which no item has MMIDSTATUS "1", so the
							// caller still gets an answer.
							if (!found) {
								failureResponse();
							}
						} else {
							System.out.println("json array length is 0");
							failureResponse();
						}

					} else {
						failureResponse();
						System.out.println("status code not equals 0");
					}
				} else {
					System.out.println("json has not staus code");
					failureResponse();
				}
			} catch (Exception e) {
				e.printStackTrace();
				failureResponse();
			}
		} else {
			System.out.println("response is null");
			String Result = "No  Beneficiary added";
			Intent sendResultIntent = new Intent(fetch_mmid_beneficiary_action);
			sendResultIntent.setPackage(getPackageName());
			sendResultIntent.putExtra("noresult", Result);
			sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(sendResultIntent);
		}
	}

	/**
	 * Shared failure reply, sent on the caller's action with a noresult extra and the default
	 * category.
	 */
	private void failureResponse() {
		String Result = "No  Beneficiary added";
		Intent sendResultIntent = new Intent(fetch_mmid_beneficiary_action);
		sendResultIntent.setPackage(getPackageName());
		sendResultIntent.putExtra("noresult", Result);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(sendResultIntent);
	}

	private void registerStopServiceReceivers() {
		// The default category matches what the activity adds to its cancel broadcast.
		IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopServiceReceiver = new StopServiceReceiver();
		registerReceiver(stopServiceReceiver, intentFilter);
	}

	private void unRegisterStopServiceReceiver() {
		try {
			unregisterReceiver(stopServiceReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver of the last handled request.
		unRegisterStopServiceReceiver();
	}

	// stops the service when the caller cancels the fetch
	private class StopServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();

		}

	}

}
