/*
 * Posts the caller's latitude, longitude and mobile number as a form to a deals endpoint, reads
 * the whole reply and turns each entry of its "venues" array into a broadcast. onHandleIntent
 * builds and sends the request, then stores the reply text in the result field and the reply
 * action in POST_DEALS_NEARER_ACTION. fetchData reads both fields, so it is only called after
 * onHandleIntent has set them, on the same IntentService worker thread.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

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

public class FetchNearDealsList extends IntentService {

	Context context;
	
	private String POST_DEALS_NEARER_ACTION;
	private String result;
	
	public FetchNearDealsList() {
		super("FetchNearDealsList");
		context = this;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// A missing "latti" or "longi" extra defaults to 0, so the request then sends "0.0" for
		// that coordinate.
		double lattitude = intent.getDoubleExtra("latti", 0);
		double longitude = intent.getDoubleExtra("longi", 0);
		String mobileNumber = intent.getStringExtra("userNumber");
		// Every broadcast sent by fetchData uses this action, so it has to be read before the
		// request is made.
		POST_DEALS_NEARER_ACTION = intent
				.getStringExtra("POST_DEALS_NEARER_ACTION");
		String currentLattitude = String.valueOf(lattitude);
		String currentLongitude = String.valueOf(longitude);
		
		result = null;
		String url = "https://deals.example/icashcard/deals_near_you.php";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			/* add name value pairs */
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

			// Three fields are sent: latitude, longitude and mobile. The capacity of 6 only
			// presizes the list.
			nameValuePairs.add(new BasicNameValuePair("latitude",
					currentLattitude));
			nameValuePairs.add(new BasicNameValuePair("longitude",
					currentLongitude));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			/* take the result as inputstream */
			HttpEntity entinty = response.getEntity();
			InputStream is = entinty.getContent();

			try {
				// The reply is decoded as ISO-8859-1, and "\n" is added after each line, so a
				// reply made of the lines "a" and "b" becomes "a\nb\n".
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
					System.out.println("response line:" + line);
				}

				is.close();
				result = sb.toString();
				System.out.println("calling registration method result"
						+ result);
				// fetchData catches its own exceptions, so the catch below only handles errors
				// from reading the stream.
				fetchData();

			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				try {
					is.close();
				} catch (Exception closeError) {
				}
				// This message is not JSON, so fetchData's parse throws, its catch prints the
				// trace, and no deal is broadcast for a failed read.
				result = "Unable to get the response from server";
				fetchData();
			}
		} catch (Exception e) {
			// If building or executing the request, or getting its content, fails, processing ends
			// here with only a stack trace, and no broadcast is sent.
			e.printStackTrace();
		}

	}
	
	/**
	 * The reply must be a JSON object with a "venues" array, and each element must carry all 20
	 * keys read below. getString throws on a missing key. That ends the loop: entries already
	 * broadcast stay sent and later ones are dropped. An empty array sends nothing.
	 */
	private void fetchData() {
		//read the result and broadcast the details of each deal
		try {
		    JSONObject jsonObj = new JSONObject(result);
		    System.out.println("json got converted");
		    JSONArray locationContent = jsonObj.getJSONArray("venues");
		    for (int i = 0; i < locationContent.length(); i++) {
		        JSONObject jcontent = locationContent.getJSONObject(i);
		        String dealerId = jcontent.getString("deal_id");
		        String dealPartner = jcontent.getString("deals_partner");
		        String outletAddress = jcontent.getString("outlet_address");
		        String dealerWebsite = jcontent.getString("website");
		        
		        String dealerTitle = jcontent.getString("deal_title");
		        String dealerDetails = jcontent.getString("deal_details");
		        String dealerCategory = jcontent.getString("deal_category");
		        String dealerCity = jcontent.getString("deal_city");
		        String dealerState = jcontent.getString("deal_state");
		        
		        String dealerCityArea = jcontent.getString("deal_city_area");
		        String dealerEnqNumber = jcontent.getString("enquiry_number");
		        String dealerOutletTiming = jcontent.getString("outlet_timings");
		        String dealerMrpValue = jcontent.getString("mrp_value");
		        String dealerPriceToCustomer = jcontent.getString("price_to_customer");
		        
		        String zingCashPrice = jcontent.getString("comm_to_zing");
		        String aboutDeal = jcontent.getString("about_deal");
		        String dealerImage = jcontent.getString("img_url");
		        String termsConditions = jcontent.getString("terms_cond");
		        String dealerLattitude = jcontent.getString("latitude");
		        
		        String dealerLongitude = jcontent.getString("longitude");
		        
				System.out.println("locationContent length"+locationContent.length()+i);
				// Each venue gets its own broadcast, carrying the saved action, the DEFAULT
				// category and this package, so only receivers in this app that match that action
				// and category get it.
				Intent sendResultIntent = new Intent(POST_DEALS_NEARER_ACTION);
				sendResultIntent.putExtra("dId", dealerId);
				sendResultIntent.putExtra("dPartner", dealPartner);
				sendResultIntent.putExtra("dAddress", outletAddress);
				sendResultIntent.putExtra("dWebsite", dealerWebsite);
				
				sendResultIntent.putExtra("dTitle", dealerTitle);
				sendResultIntent.putExtra("dDetails", dealerDetails);
				sendResultIntent.putExtra("dCategory", dealerCategory);
				sendResultIntent.putExtra("dCity", dealerCity);
				sendResultIntent.putExtra("dState", dealerState);
				
				sendResultIntent.putExtra("dCityArea", dealerCityArea);
				sendResultIntent.putExtra("dEnqNumber", dealerEnqNumber);
				sendResultIntent.putExtra("dOutletTiming", dealerOutletTiming);
				sendResultIntent.putExtra("dMrpValue", dealerMrpValue);
				sendResultIntent.putExtra("dPriceToCustomer", dealerPriceToCustomer);
				
				sendResultIntent.putExtra("zingOfferPrice", zingCashPrice);
				sendResultIntent.putExtra("aboutDeal", aboutDeal);
				sendResultIntent.putExtra("dImageUrl", dealerImage);
				sendResultIntent.putExtra("tConditions", termsConditions);
				sendResultIntent.putExtra("dLattitude", dealerLattitude);
				
				sendResultIntent.putExtra("dLongitude", dealerLongitude);
				
				sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sendResultIntent.setPackage(getPackageName());
				this.sendBroadcast(sendResultIntent);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
