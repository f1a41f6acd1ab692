/*
 * Handles each version request on the IntentService worker thread. It takes the caller's version
 * code and reply action, fetches the latest version code from the server as JSON, and compares the
 * two. Every path ends by broadcasting flag, isUpdateApp and status on the caller's action. Parse
 * and network failures reply with flag false and isUpdateApp false.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.IntentService;
import android.content.Intent;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckForLatestAppVersionUpdateService extends IntentService{

	/**
	 * Kept in a field so sendResponse can address the reply; reset at the start of each request.
	 */
	private String intentAction;
	public CheckForLatestAppVersionUpdateService() 
	{
		super("CheckForLatestAppVersionUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		intentAction=intent.getStringExtra("intentAction");
		String fetchVersionUrl="https://wavepoint.example/icashcard/app_android_versions.php";
		int currentVersionCode=intent.getIntExtra("currentVersion", 0);
		// 0 is the default for a missing extra; that case replies flag true with isUpdateApp false
		// and makes no request.
		if(currentVersionCode!=0)
		{
		System.out.println("currentVersionCode code in get user details and login:"+currentVersionCode);
		try 
		{
			HttpClient httpclient=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(fetchVersionUrl);
			HttpResponse response =httpclient.execute(httpGet);
			String result= EntityUtils.toString(response.getEntity());
			processResult(result,currentVersionCode);
		} 
		catch(JSONException e)
		{
			// Reached when the body is not JSON or lacks the ANDROIDVERSIONS key.
			sendResponse(false,false,"Internal server error");
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			// Reached when ANDROIDVERSIONS is not an integer string.
			sendResponse(false,false,"Internal server error");
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			sendResponse(false,false,"Unable to fetch the cities");
			e.printStackTrace();
		}
		}
		else
		{
			sendResponse(true,false,"Unable to fetch the cities");
		}
	}

	private void processResult(String jsonResult,int currentVersionCode) throws JSONException, NumberFormatException
	{
		JSONObject jsonObject=new JSONObject(jsonResult);
		// The code arrives as a string; for example "12" against an installed 10 gives 12 > 10, so
		// the else branch reports an update.
		int latestVersionCode=Integer.parseInt(jsonObject.getString("ANDROIDVERSIONS"));
		System.out.println("current version code:"+currentVersionCode+","+latestVersionCode);
		// Only a server code higher than the installed one counts as an update.
		if(latestVersionCode<=currentVersionCode)
		{
			System.out.println("inside iffffffffff");
			sendResponse(true,false,"success");
		}
		else 
		{
			sendResponse(true,true,"success");
			System.out.println("inside elseeeeeee");
		}
	}
	private void sendResponse(boolean flag,boolean isUpdateApp,String status)
	{
		System.out.println("isUpdateApp in check for latest app:"+isUpdateApp);
		Intent intent=new Intent(intentAction);
		// Matches the CATEGORY_DEFAULT the receiver's filter requires.
		intent.addCategory(Intent.CATEGORY_DEFAULT);	
		intent.putExtra("flag", flag);
		intent.putExtra("isUpdateApp", isUpdateApp);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}
}
