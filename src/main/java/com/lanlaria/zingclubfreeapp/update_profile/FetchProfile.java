/*
 * Fetches a user's profile from a remote endpoint and broadcasts either its fields or a fixed
 * error message. onHandleIntent posts the mobile number, which is also added to the URL query. It
 * reads the response stream into a string and shuts the client down before handing the text to
 * fetchResponse. fetchResponse accepts only a JSON object holding a view_profile object with a
 * title and a non-empty name, and every other outcome goes to showException. Both paths broadcast
 * with the action taken from the caller's "update_profile_action" extra.
 */
package com.lanlaria.zingclubfreeapp.update_profile;

import android.app.IntentService;
import android.content.Intent;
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
import org.json.JSONObject;

public class FetchProfile extends IntentService {
	private String update_profile_action;

	public FetchProfile() {
		super("FetchProfile");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String result = "";
		String mobileNumber = intent.getStringExtra("userNumber");
		update_profile_action = intent.getStringExtra("update_profile_action");
		System.out.println("fetch mobile number" + mobileNumber);
		// Stays null if the request fails. Building the reader then throws, result becomes the
		// fixed error text, and that text fails JSON parsing so the flow ends in showException.
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		String updateProfileUrl = "https://api.example/service/view_profile.php?mobile="
				+ mobileNumber;

		try {
			HttpPost httppost = new HttpPost(updateProfileUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

			nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so a newline is added back after each line.
				// JSON parsing ignores this whitespace.
				sb.append(line + "\n");
				System.out.println("response line:" + line);
			}
			is.close();
			result = sb.toString();
			System.out.println("result has been generated:" + result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());

			result = "Unable to get the response from server";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// Runs on every path once reading is over, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		// parse json data
		fetchResponse(result);

	}

	private void fetchResponse(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("view_profile")) {
					JSONObject resultObject = jsonObject
							.getJSONObject("view_profile");
					if (resultObject.has("title")) {
						if ((!resultObject.getString("name").equals(""))
								&& resultObject.getString("name") != null) {
							System.out.println("it has value");
							// getString throws when a key is missing, so title, name, alt_mobile,
							// alt_email, age, dob and address must all be present. Otherwise the
							// catch below reports an error.
							String userTitle = resultObject.getString("title");
							String name = resultObject.getString("name");
							String mobileNumber = resultObject
									.getString("alt_mobile");
							String emailId = resultObject.getString("alt_email");
							String age = resultObject.getString("age");
							String dob = resultObject.getString("dob");
							String address = resultObject.getString("address");
							Intent sendResultIntent = new Intent(
									update_profile_action);
							sendResultIntent.putExtra("title", userTitle);
							sendResultIntent.putExtra("name", name);
							sendResultIntent.putExtra("mobileNumber",
									mobileNumber);
							sendResultIntent.putExtra("emailId", emailId);
							sendResultIntent.putExtra("age", age);
							sendResultIntent.putExtra("dateofbirth", dob);
							sendResultIntent.putExtra("address", address);
							sendResultIntent.setPackage(getPackageName());
							sendResultIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							sendBroadcast(sendResultIntent);
						} else {
							showException(result);
						}

					} else {
						showException(result);
					}

				} else {
					showException(result);
				}

			} catch (Exception e) {
				showException(result);
			}

		} else {
			showException("Unable to fetch your profile");
		}

	}

	/**
	 * Ignores its argument and always sends the same message. Receivers can tell a failure apart
	 * from a success because only a failure carries the "noresult" extra and none of the profile
	 * fields.
	 */
	private void showException(String responseError) {
		System.out.println("it has no   value");
		String Result = "Unable to get the response from server";
		Intent sendResultIntent = new Intent(update_profile_action);
		sendResultIntent.putExtra("noresult", Result);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(sendResultIntent);
	}

}
