/*
 * Fetches the list of state names from the server on the IntentService worker thread and
 * broadcasts the result on the action the caller passed as intentAction. processResult builds the
 * list only when statusCode is "0". Otherwise, and on JSON or network failure, it sends flag false
 * with an error message. Success and error replies use two sendResponse overloads that share the
 * same action and category.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchStates extends IntentService
{
	private String intentAction;
	public FetchStates() {
		super("FetchStates");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		System.out.println("inside fetch state service..");
		intentAction=intent.getStringExtra("intentAction");
		String fetchStatesList="https://wavepoint.example/icashcard/state_list.php";
		try 
		{
			HttpClient httpclient=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(fetchStatesList);
			HttpResponse response=httpclient.execute(httpGet);
			String result=EntityUtils.toString(response.getEntity());
			processResult(result);
		} catch(JSONException e){
			sendResponse(false,"Internal server error");
			e.printStackTrace();
		}
		 catch (Exception e) {
			sendResponse(false,"Unable to fetch the cities");
			e.printStackTrace();
		}
	}

	private void processResult(String result) throws JSONException {
		System.out.println("inside fetch state service.. response:"+result);
		JSONObject jsonObject=new JSONObject(result);
		// Only "0" is success; any other status reports "Internal server error".
		if(jsonObject.getString("statusCode").equals("0"))
		{
			ArrayList<String> states=new ArrayList<String>();
			JSONArray stateListArray=jsonObject.getJSONArray("stateList");
			// A placeholder comes first, so a server list of two states yields three entries, with
			// the real states at index 1 onward.
			states.add("Select state");
			for(int i=0;i<stateListArray.length();i++)
				states.add(stateListArray.getJSONObject(i).getString("state"));
			sendResponse(true,states);
		}
		else
		{
			sendResponse(false,"Internal server error");
		}
		
	}
	/**
	 * The error reply carries errorMsg and no states extra; receivers tell the two apart by flag.
	 */
	private void sendResponse(boolean flag,String errorMsg)
	{
		Intent intent=new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);	
		intent.putExtra("flag", flag);
		intent.putExtra("errorMsg", errorMsg);
		sendBroadcast(intent);
	}
	private void sendResponse(boolean flag,ArrayList<String> states)
	{
		System.out.println("sendResonse:"+flag+","+states);
		Intent intent=new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);	
		intent.putExtra("flag", flag);
		// Sent as a serializable ArrayList<String> under the "states" key.
		intent.putExtra("states", states);
		sendBroadcast(intent);
	}

}
