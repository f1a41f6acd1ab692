/*
 * Posts a latitude, longitude and mobile number as form fields to a fixed endpoint and turns the
 * reply into one broadcast per venue. Each intent is handled on the IntentService worker thread,
 * one at a time: onHandleIntent reads the whole response body as text into the result field, then
 * calls fetchData, which parses it as a JSON object holding a "venues" array. Every venue's name,
 * contact number, coordinates, country, address and category go out as string extras under the
 * action from the intent's "fetch_more_location" extra, delivered only within this app's package.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.IntentService;
import android.content.Context;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchNearLatLongLocation extends IntentService {

	/**
	 * Response text shared with fetchData, which parses whatever onHandleIntent stored here last.
	 */
	private String result;
	Context context = this;
	public String fetch_more_location;

	public FetchNearLatLongLocation() {
		super("FetchNearLatLongLocation");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		fetch_more_location = intent.getStringExtra("fetch_more_location");

		// Missing extras default to 0, so the server then receives "0.0".
		double lattitude = intent.getDoubleExtra("lattitude", 0);
		double longitude = intent.getDoubleExtra("longitude", 0);
		String mobileNumber = intent.getStringExtra("userNumber");

		String currentLattitude = String.valueOf(lattitude);
		String currentLongitude = String.valueOf(longitude);

		InputStream is = null;
		result = null;

		String url = "https://offers.example/mobile_app/outlet_list_for_city.php";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("latitude", currentLattitude));
			nameValuePairs.add(new BasicNameValuePair("longitude", currentLongitude));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			try {
				// The body is decoded as ISO-8859-1 and rebuilt line by line with newline
				// separators, keeping multi-line JSON parseable.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
					System.out.println("response line:" + line);
				}
				is.close();
				result = sb.toString();
				System.out.println("calling registration method result" + result);
				fetchData();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				// This fallback text is not JSON, so fetchData fails to parse it, prints the
				// exception and broadcasts nothing.
				result = "Unable to get the response from server";
				fetchData();
			} finally {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		} catch (Exception e) {
			// Failures while building or sending the request skip fetchData entirely, so no
			// broadcast is sent.
			e.printStackTrace();
		}
	}

	private void fetchData() {
		try {
			String name, contactNumber, category, address, country, lattitude, longitude;
			// The body must be a JSON object holding a "venues" array, or the whole parse is
			// abandoned.
			JSONObject jsonObj = new JSONObject(result);
			System.out.println("json got converted");
			JSONArray locationContent = jsonObj.getJSONArray("venues");
			// One broadcast per venue; a missing key in an entry throws and ends the loop, so with
			// three venues and the second lacking "country" only the first is sent.
			for (int i = 0; i < locationContent.length(); i++) {
				JSONObject jcontent = locationContent.getJSONObject(i);
				name = jcontent.getString("name");
				contactNumber = jcontent.getString("contact_no");
				lattitude = jcontent.getString("location_lat");
				longitude = jcontent.getString("location_lng");
				country = jcontent.getString("country");
				address = jcontent.getString("address");
				category = jcontent.getString("categories_name");
				System.out.println("more location service" + i);
				Intent sendResultIntent = new Intent(fetch_more_location);
				// Delivery is limited to this app's package; coordinates stay strings exactly as
				// the server returned them.
				sendResultIntent.setPackage(getPackageName());
				sendResultIntent.putExtra("name", name);
				sendResultIntent.putExtra("contnumber", contactNumber);
				sendResultIntent.putExtra("locationlatti", lattitude);
				sendResultIntent.putExtra("locationlongi", longitude);
				sendResultIntent.putExtra("country", country);
				sendResultIntent.putExtra("address", address);
				sendResultIntent.putExtra("category", category);
				sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(sendResultIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
