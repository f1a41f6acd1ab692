/*
 * Runs the payment step in a WebView and turns its outcome into Wi-Fi time. RenderView fetches a
 * public key for the order in the background and encrypts the amount and currency with it. It then
 * posts the encrypted value with the access code, merchant id, order id and return URLs to
 * TRANS_URL. Each finished page URL, or a load error, goes to processResponse. On success that
 * resets the Wi-Fi session preferences with a duration derived from the amount and reconnects; on
 * failure it starts LaunchDataUsageExpired. The amount extra is read both as an int here and as
 * the raw string sent to the gateway.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.LaunchDataUsageExpired;
import com.lanlaria.zingclubfreeapp.models.InternetClass;
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.RSAUtility;
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.ServiceHandler;
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.ServiceUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class RechargeForFreeWifi extends Activity {

	public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

	private ProgressDialog dialog;

	private Context context;
	private int amount;

	Intent mainIntent;
	private String rsaKeyUrl = "https://pay.example/ecom_app/GetRSA_wifi.php";

	private String redirectUrl="https://pay.example/ecom_app/ccav_response_handler_wifi.php";
	private String cancelUrl="https://pay.example/ecom_app/ccav_response_handler_wifi.php";

	// two parameters that need to passed to cc avenue //-access code and merchant id
	private String accessCode = "YOUR_ACCESS_CODE";
	private String merchantId = "YOUR_MERCHANT_ID";

	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask orders these calls, so the UI
	 * thread sees the value.
	 */
	String encVal;
	String html;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		context = this;
		mainIntent = getIntent();
		// The amount extra must be a decimal integer string such as "10"; anything else throws
		// NumberFormatException here and the activity fails to start.
		amount = Integer.parseInt(mainIntent.getStringExtra("amount"));

		new RenderView().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		 System.out.println("inside onResume RechargeFor Free Wifi ");
		

	}


	
	private void processResponse(String response) {
		System.out.println("inside onResume process status is:::"+response);
		System.out.println("amount is:"+amount);
		// Only the given text is searched, so the marker strings must appear in the page URL
		// itself. A URL matching neither marker leaves the session untouched.
		if (response.contains(getString(R.string.wifi_recharge_success))) {
			updateThePreference();
			InternetClass internetClass = new InternetClass();
			// Disconnects and then reconnects, only after the new preferences have been committed.
			internetClass.disconnectInternetForce(context);
			internetClass.connectToInterNet(context);
		} else if (response.contains(getString(R.string.wifi_recharge_fail)))
			startService(new Intent(context, LaunchDataUsageExpired.class));

	}
	
	
	private void updateThePreference() {
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.wifi_data_session), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Zeroing the last duration, start time and last session time and clearing the finished
		// flag starts the session count afresh with the new total.
		editor.putLong(getString(R.string.last_wifi_session_duration), 0l);
		editor.putInt(getString(R.string.total_wifi_duration), getDuration(amount));
		editor.putLong(getString(R.string.wifi_session_starting_time), 0l);
		editor.putBoolean(getString(R.string.data_session_finished), false);
		editor.putLong(getString(R.string.wifi_last_session_time), 0l);
		editor.commit();
	}
	
	/**
	 * Example: 10 gives 2, 20 gives 3, and any other amount gives 0, which stores a total of zero.
	 */
	private int getDuration(int amount){
		int duration =0;
		switch (amount) {
		case 10:
			duration =2;
			break;
		case 20:
			duration = 3;
		}
		return duration;
	}
	
	private void displayError(){
		AlertDialog.Builder error = new AlertDialog.Builder(context);
		error.setMessage("Unable to load payment gateway");
		error.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		error.create().show();
	}
	
	
	
	
	
	
	

	

				
	private class RenderView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the network work starts and dismissed in onPostExecute or when a page
			// finishes loading.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_code", accessCode));
				params.add(new BasicNameValuePair("order_id", mainIntent
						.getStringExtra("order_id")));

				// Making a request to url and getting response
				String vResponse = sh.makeServiceCall(rsaKeyUrl,
						2, params);
				// The chkNull result must be non-empty and contain no "ERROR" before the response
				// is used as the key; otherwise encVal stays null.
				if (!ServiceUtility.chkNull(vResponse).equals("")
						&& ServiceUtility
								.chkNull(vResponse).toString().indexOf(
										"ERROR") == -1) {
					// Building an array of parameters
					StringBuffer vEncVal = new StringBuffer("");
					vEncVal.append(ServiceUtility.addToPostParams("amount",
							mainIntent.getStringExtra("amount")));
					vEncVal.append(ServiceUtility.addToPostParams("currency",
							"INR"));

					// encrypting the api request params
					encVal = RSAUtility.encrypt(vEncVal.substring(0,
							vEncVal.length() - 1), vResponse);
				}

			} catch (Exception e) {

				// Errors are only logged, which leaves encVal as it was.
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			final WebView webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);

			class MyJavaScriptInterface {
				@JavascriptInterface
				public void processHTML(String html) {

					if (html.indexOf("Failure") != -1) {
					} else if (html.indexOf("Success") != -1) {
					} else if (html.indexOf("Aborted") != -1) {
					}
				}
			}

			/* An instance of this class will be registered as a JavaScript
			 * interface */
			webview.addJavascriptInterface(new MyJavaScriptInterface(),
					"HTMLOUT");

			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					super.onPageFinished(webview, url);
					// On the response handler page, the page HTML is passed to processHTML through
					// the HTMLOUT bridge registered above.
					if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
						webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
					String status = url.toString();
					// Runs for every finished page, including the gateway's own pages, so
					// processResponse sees each URL in turn.
					processResponse(status);

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					Toast.makeText(getApplicationContext(),
							"Oh no! " + description, Toast.LENGTH_SHORT)
							.show();
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					// A load error is fed through the same check with the literal "failure".
					processResponse("failure");

				}

			});

			// Http Post Data
			StringBuffer params = new StringBuffer();
			params.append(ServiceUtility.addToPostParams("access_code",
					accessCode));
			params.append(ServiceUtility.addToPostParams("merchant_id",
					merchantId));
			params.append(ServiceUtility.addToPostParams("order_id", mainIntent
					.getStringExtra("order_id")));
			params.append(ServiceUtility.addToPostParams("redirect_url",
					redirectUrl));

			params.append(ServiceUtility.addToPostParams("cancel_url",
					cancelUrl));
			// The encrypted value is URL-encoded because postUrl sends the body as form data.
			params.append(ServiceUtility.addToPostParams("enc_val",
					URLEncoder.encode(encVal)));

			String vPostParams = params.substring(0, params.length() - 1);
			try {
				// postUrl loads TRANS_URL with a POST body made of the UTF-8 bytes of the
				// parameters.
				webview.postUrl(TRANS_URL,
						EncodingUtils.getBytes(vPostParams, "UTF-8"));
			} catch (Exception e) {
			}

		}
	}

}
