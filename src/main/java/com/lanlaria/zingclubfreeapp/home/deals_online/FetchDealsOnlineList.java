/*
 * Fetches the online deals list for a mobile number and rebroadcasts each deal separately.
 * onHandleIntent posts the number and reads the whole body into result. fetchData then parses its
 * "venues" array and sends one intent per entry under the action named by the caller's
 * deals_online_intent_action extra. Failures are only printed; no error broadcast is ever sent.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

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

public class FetchDealsOnlineList extends IntentService{
	/**
	 * onHandleIntent and fetchData share this field, since fetchData reads it instead of taking a
	 * parameter; it is reset to null at the start of each intent.
	 */
	private String result;
	private String deals_online_intent_action;
	Context context = this;
	
	
	public FetchDealsOnlineList() {
		super("FetchDealsOnlineList");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		String mobileNumber=intent.getStringExtra("userNumber");
		deals_online_intent_action=intent.getStringExtra("deals_online_intent_action");
		result = null;
		// The number is sent twice: in the query string and as the "mobile" form field below.
		String url="https://service.example/api/deals_online.php?mobile="+mobileNumber;
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			try
			{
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
				System.out.println("calling registration method result"+result);
				fetchData();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";
				fetchData();
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each venue needs id, name, two_line_offer, amount and img_url. getString throws on a missing
	 * key, which ends the loop while the deals before it stay broadcast. An empty venues array
	 * sends nothing, and three venues produce three separate intents in array order.
	 */
	private void fetchData() {
		try{
			JSONObject jsonObj=new JSONObject(result);
			System.out.println("json got converted");
			JSONArray locationContent=jsonObj.getJSONArray("venues");
			for(int i=0;i<locationContent.length();i++){
			JSONObject jcontent=locationContent.getJSONObject(i);
			String	id=jcontent.getString("id");
			String name=jcontent.getString("name");
			String offerText=jcontent.getString("two_line_offer");
			String	offerAmount=jcontent.getString("amount");
			String	imageUrl=jcontent.getString("img_url");
			System.out.println("locationContent length"+locationContent.length()+i);
			
					// one broadcast per deal
					Intent sendResultIntent = new Intent(deals_online_intent_action);
					sendResultIntent.putExtra("_id", id);
					sendResultIntent.putExtra("name", name);
					sendResultIntent.putExtra("offersText", offerText);
					sendResultIntent.putExtra("offerAmount", offerAmount);
					sendResultIntent.putExtra("imgUrl", imageUrl);
					sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					sendBroadcast(sendResultIntent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
