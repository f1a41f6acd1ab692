package com.lanlaria.zingclubfreeapp.add_to_wallet;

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
import org.json.JSONObject;

/*
 * this class has been called from LoadWallet
 * this class is main for server communication
 * 
 * */
public class WalletLoadingService extends IntentService {

	// context object
	private Context context;

	public WalletLoadingService() {
		super("WalletLoadingService");

		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// getting information from intent i.e. it has been passed from
		// LoadWallet activity which is responsible for invoking this service
		String amount = intent.getStringExtra("amount");
		String intentAction = intent.getStringExtra("intent_action");
		String txnId = intent.getStringExtra("txnId");
		Log.d("kar", "Getting txn Id : "+txnId);
		String number = intent.getStringExtra("number");

		String result = "";

		try {
			InputStream is = null;

			// url of the top up endpoint
			String url_select = "https://payments.example/icashcard/top_up.php";

			/*
			 * format for making the request is it should contain mobile number
			 * for account balance updation , amount that should be
			 * updated into account and lastly order_id of the transaction
			 */
			try {

				System.out.println("calling url is:" + url_select);

				// Create HttpClient object
				HttpClient httpclient = new DefaultHttpClient();

				// Create HttpPost object which we are going to send to server
				HttpPost httppost = new HttpPost(url_select);

				// Build the data to pass to the PHP
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);
				nameValuePairs
						.add(new BasicNameValuePair("user_mobileno", number));
				nameValuePairs.add(new BasicNameValuePair("amount", amount));
				nameValuePairs.add(new BasicNameValuePair("order_id", txnId));
				
				// Add data to the HttpPost
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request for getting response
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				// store receive data from server into input stream
				is = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag",
						"Error in http connection " + e.toString());

				result = "Unable to connect with server";

			}

			// Now read the response
			try {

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

				// we got the result from server we are going to process it
				System.out.println("result has been generated:" + result);

			} catch (Exception e) {

				Log.e("log_tag",
						"Error converting result " + e.toString());

				result = "Unable to get the response from server";
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}

			result = result.trim();

		} catch (Exception e) {
		}
		
		// response has been received from the server
		processResponse(result, intentAction);
	
	}

	private void processResponse(String response, String intentAction) {
		/*
		 * here server will be giving us response if the transaction has been
		 * sucess to update or fail
		 */
		try {

			// converting response string to json object
			JSONObject jsonObject = new JSONObject(response);

			// we have preddefined codes which will be parsed and interpreted
			if (jsonObject.has("STATUSCODE")) {

				// sucessfully updated
				if (jsonObject.getString("STATUSCODE").equals("0")) {

					// sending broadcast to LoadWallet activity for
					// indication
					sendResponse(true, intentAction);

				} else {

					// any other status code means not updated
					sendResponse(false, intentAction);

				}

			} else {

				// no status string part
				sendResponse(false, intentAction);
			}

		} catch (Exception e) {

			// some problem in response
			sendResponse(false, intentAction);
		}

		System.out.println("after wallet loading response:" + response);
	}

	private void sendResponse(boolean result, String intentAction) {

		// sending broadcast to LoadWallet
		Intent intent = new Intent(intentAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("status", result);
		sendBroadcast(intent);
	}

}
