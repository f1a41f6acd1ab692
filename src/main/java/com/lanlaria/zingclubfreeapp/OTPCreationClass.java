/*
 * Runs a phone-number OTP verification screen. It reads the number and other sign-up extras from
 * the launching Intent, listens for incoming SMS to fill in a six-digit code, and posts either the
 * code or a resend request to a server through two AsyncTasks. Each task reads the whole response
 * body on a background thread, then on the UI thread parses it as JSON and branches on STATUSCODE,
 * where "0" means success. The shared isLogging flag is set on success paths so that onPause does
 * not force the connection down while the flow moves on to the next screen. registrationSuccess
 * stores credentials and starts StoreSignUpInZing, whose reply broadcast to
 * FetchMemberTypeReceiver opens UserPage.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.models.InternetClass;
import com.lanlaria.zingclubfreeapp.service.StoreSignUpInZing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class OTPCreationClass extends Activity {

	private TextView phoneNumberText;
	private EditText otpEditText;
	private Button resendButton, submitButton;
	/**
	 * Filled from the launching Intent's extras in onCreate; userName holds the "number" extra and
	 * is the mobile number sent in both requests.
	 */
	private String email, gUId, passWord, tPin, name, userName;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so SMS parsing only happens while this
	 * activity exists.
	 */
	private ReadOTPReceiver readOTPReceiver;

	private FetchMemberTypeReceiver fetchMemberTypeReceiver;
	/**
	 * Handed to StoreSignUpInZing as "fetch_intent_action" so the broadcast it sends back matches
	 * the filter registered in fetchMemberTypeReceiver.
	 */
	final String FETCH_INTENT_ACTION = "com.lanlaria.zingclubfreeapp.OTPCreationClass.FetchMemberTypeReceiver";

	private boolean connectInternet = false;
	/**
	 * Set to true once the flow leaves for OneTimeLogin or UserPage; onPause checks it before
	 * disconnecting.
	 */
	private boolean isLogging = false;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_verification);

		context = this;
		
		
		// When true, onPause may force the internet connection off, and the flag is forwarded to
		// UserPage.
		connectInternet = getIntent().getBooleanExtra("connect_internet", false);

		if (connectInternet)
			Toast.makeText(
					context,
					"Please don't close screen , OTP will be generated automatically",
					Toast.LENGTH_LONG).show();

		phoneNumberText = (TextView) findViewById(R.id.phonenumber);
		otpEditText = (EditText) findViewById(R.id.otp);
		resendButton = (Button) findViewById(R.id.resend);
		submitButton = (Button) findViewById(R.id.submit);

		Intent intent = getIntent();

		userName = intent.getStringExtra("number");

		if (userName != null) {
			phoneNumberText.setText(userName);
		}

		email = intent.getStringExtra("email");
		gUId = intent.getStringExtra("guid");
		tPin = intent.getStringExtra("tPin");
		passWord = intent.getStringExtra("password");
		name = intent.getStringExtra("name");

		// Registered before any resend request starts, so an SMS that arrives while the request is
		// still in flight is still caught.
		registerReceiverToReadOTP();

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isInternet()) {
					String enterdOtp = otpEditText.getText().toString();
					// Parameter order must match VerificationSubmit.doInBackground: params[0] is
					// the mobile number and params[1] is the typed code.
					new VerificationSubmit()
							.execute(new String[] { userName, enterdOtp });
				} else {
					displayNoInternetError();
				}
			}
		});

		resendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isInternet()) {
					new VerificationResend()
							.execute(new String[] { userName });
				} else {
					displayNoInternetError();
				}
			}
		});

		// When isCallResendOtp is true, a new OTP is requested at once and the alert appears only
		// after checkResentStatus sees success. Otherwise the alert is shown now, so on a good
		// path it appears once either way.
		boolean isResendThread = intent
				.getBooleanExtra("isCallResendOtp", false);

		if (isResendThread) {
			new VerificationResend().execute(new String[] { userName });
		} else {
			displayOTPAlert();
		}

	}
	
	/**
	 * Listens for the system SMS_RECEIVED broadcast with a receiver whose lifetime is tied to this
	 * activity rather than declared app-wide.
	 */
	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
    	readOTPReceiver = new ReadOTPReceiver();
    	IntentFilter filter = new IntentFilter(
    			"android.provider.Telephony.SMS_RECEIVED");
    	registerReceiver(readOTPReceiver, filter);
    }

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen mid-verification drops the connection this screen was opened with.
		// The isLogging check skips that when leaving because verification or sign-up succeeded.
		if (connectInternet && !isLogging) {
			new InternetClass().disconnectInternetForce(context);
		}
	}

	/**
	 * Accepts only strings of one or more ASCII digits: "482913" gives true, while "" or "48291a"
	 * gives false. str must not be null.
	 */
	private boolean isNumeric(String str) {
		boolean numFlag = false;

		try {
			numFlag = str.matches("[0-9]+");
		} catch (NumberFormatException nfe) {
			numFlag = false;
		}

		return numFlag;
	}

	/**
	 * Called from ReadOTPTextThread, so the EditText update is posted to the UI thread, the only
	 * thread allowed to touch views.
	 */
	private void setOTPText(final String otpText) {
		runOnUiThread(new Runnable() {

			public void run() {
				otpEditText.setText(otpText);
			}
		});
	}
	
	/**
	 * Pulls the code out of an SMS body off the UI thread and hands it to setOTPText.
	 */
	private class ReadOTPTextThread extends Thread
	{

		private String msg;
		
		public ReadOTPTextThread(String msg)
		{
			this.msg = msg;
		}
		
		public void run()
		{
			try {
					// Brackets are stripped so that a wrapped code becomes a plain token. For
					// example, "OTP (482913) for login" splits into "OTP", "482913", "for",
					// "login", and 482913 is filled in.
					msg = msg.replace("(", "");
					msg = msg.replace(")", "");
					
					// The body is split on single spaces only, so a code followed by punctuation
					// such as "482913." is seven characters long and fails the check below.
					String[] msgParts = msg.split(" ");
					
					// the OTP is the first six-digit number in the message
					for(String msgPart : msgParts)
					{
						if(msgPart.length() == 6 && isNumeric(msgPart))
						{
							setOTPText(msgPart);
							break;
						}
					}
				}
			 catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Dialog with the otp_alert text, shown when the screen opens without a resend and after each
	 * successful resend.
	 */
	private void displayOTPAlert() {
		final Dialog customDialog = new Dialog(this);
		customDialog
				.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);

		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);

		final Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(getString(R.string.otp_alert));

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	/**
	 * Today's date as yyyy-MM-dd, in the device's default time zone.
	 */
	private String getSpecialDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(Calendar.getInstance().getTime());
		return dateString;
	}

	private void displayToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Failure dialog used by the resend path; unlike showLoginException, it keeps a title bar
	 * reading "Verification Failed".
	 */
	private void failedRegistration(String responseError) {
		final Dialog customDialog = new Dialog(this);
		customDialog.setTitle("Verification Failed");
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);

		final Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(responseError);

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	/**
	 * Posts the mobile number and typed OTP. It opens OneTimeLogin when the server answers
	 * STATUSCODE "0" and shows the server's message otherwise.
	 */
	private class VerificationSubmit extends AsyncTask<String, Void, String> {

		ProgressDialog signUpDialog;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground returns.
		 */
		String userNumber;

		@Override
		protected void onPreExecute() {
			signUpDialog = new ProgressDialog(context);
			signUpDialog.setTitle("OTP Verification...");
			signUpDialog.setMessage("Verifying...");
			// Not cancelable, so the user cannot submit again while a request is pending.
			signUpDialog.setCancelable(false);
			signUpDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = "";
			String loginUrl = "https://app.example/api/sender_register.php";

			// params: mobileNumber , otp
			userNumber = params[0];
			String verifyOtp = params[1];

			// http post
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(loginUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);

				nameValuePairs.add(new BasicNameValuePair("user_mobileno",
						userNumber));
				nameValuePairs.add(new BasicNameValuePair("otp", verifyOtp));

				// Sent as an application/x-www-form-urlencoded body with the fields user_mobileno
				// and otp.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
			}
			// If the POST failed, is is still null, so building the reader throws. That is caught
			// below, and the result becomes the fixed "Unable to get the response from server"
			// text.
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
				System.out.println("result has been generated otp:" + result);

			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";
			} finally {
				// Closes the stream again on every path, including when reading failed before the
				// close above.
				try { if (is != null) is.close(); } catch (Exception e) { }
			}

			return result.trim();

		}

		protected void onPostExecute(String result) {

			if (signUpDialog != null) {
				signUpDialog.dismiss();
			}
			checkOTPVerificationStatus(result.trim(), userNumber);
		}

		/**
		 * Case by case: {"STATUSCODE":"0"} opens OneTimeLogin. Any other code shows the STATUS
		 * text. Valid JSON without STATUSCODE, or a body that is not JSON (such as the
		 * connection-error text), shows the raw response.
		 */
		private void checkOTPVerificationStatus(String response,
				String mobileNo) {

			System.out.println("response:" + response + "::");

			if (response != null) {
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(response);

					if (jsonObject.has("STATUSCODE")) {
						String statusCode = jsonObject.getString("STATUSCODE");

						// verification sucess
						if (statusCode.equals("0")) {

							System.out.println("status code is 0");
							// Set before finish() so that the onPause triggered by leaving does
							// not cut the connection.
							isLogging = true;
							
							// one time login
							Intent intent = new Intent(context,
									OneTimeLogin.class);
							// CLEAR_TASK with NEW_TASK starts OneTimeLogin as the root of a fresh
							// task, so Back cannot return to this screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("number", mobileNo);
							intent.putExtra("name", name);
							startActivity(intent);
							finish();

						}

						// login failed
						else {
							isLogging = false;
							String statusResponse = jsonObject
									.getString("STATUS");
							// If STATUS is missing, getString throws, and the catch below shows
							// the raw response instead.
							showLoginException(statusResponse);

						}

					}
					// login failed
					else {
						isLogging = false;
						showLoginException(response);
					}
				} catch (Exception e) {
					isLogging = false;
					showLoginException(response);
				}
			}

			// login failed
			else {
				isLogging = false;
				showLoginException("Unable to login");
			}

		}

		private void showLoginException(String responseError) {
			final Dialog customDialog = new Dialog(OTPCreationClass.this);
			customDialog
					.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);

			TextView dialogTextView = (TextView) customDialog
					.findViewById(R.id.dialogTextView);

			final Button okButton = (Button) customDialog
					.findViewById(R.id.ok);
			okButton.setText("Ok");

			dialogTextView.setText(responseError);

			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					customDialog.dismiss();
				}
			});

			customDialog.show();
		}
	}

	/**
	 * Asks the server to send a new OTP to the number and shows the OTP alert on STATUSCODE "0".
	 * Like VerificationSubmit, it reads the body in the background and decides on the UI thread.
	 */
	private class VerificationResend extends AsyncTask<String, Void, String> {

		ProgressDialog signUpDialog;
		private String mobileNum;

		@Override
		protected void onPreExecute() {
			signUpDialog = new ProgressDialog(context);
			signUpDialog.setTitle("OTP Resending...");
			signUpDialog.setMessage("Resending...");
			signUpDialog.setCancelable(false);
			signUpDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = "";
			// Only user_mobileno is posted; the code itself arrives later by SMS and is picked up
			// by ReadOTPReceiver.
			String loginUrl = "https://app.example/api/sender_resend_otp.php";

			mobileNum = params[0];

			System.out.println("mobile number for resent otp" + mobileNum);

			// http post
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(loginUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);

				nameValuePairs.add(new BasicNameValuePair("user_mobileno",
						mobileNum));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
			}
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

				System.out.println("result has been generated otp:" + result);

			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}

			return result.trim();

		}

		protected void onPostExecute(String result) {

			if (signUpDialog != null) {
				signUpDialog.dismiss();
			}

			checkResentStatus(result);

		}

		/**
		 * Same decision rules as checkOTPVerificationStatus, except that a non-zero code shows
		 * STATUS through failedRegistration. A body that is not JSON, or one missing STATUSCODE or
		 * STATUS, is shown as is.
		 */
		private void checkResentStatus(String result) {
			System.out.println("response:" + result + "::");

			if (result != null) {
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(result);

					if (jsonObject.has("STATUSCODE")) {

						String statusCode = jsonObject.getString("STATUSCODE");

						// otp generation success
						if (statusCode.equals("0")) {
							displayOTPAlert();
						}

						// otp generation failed
						else {
							String otpResponse = jsonObject.getString("STATUS");
							failedRegistration(otpResponse);
							System.out.println("status code something else");
						}
					}
					// otp generation failed
					else {
						failedRegistration(result);
					}
				} catch (Exception e) {

					// otp failed
					failedRegistration(result);
				}
			} else {
				failedRegistration(result);
			}

		}
	}

	/**
	 * Rebuilds each SMS from the raw PDUs in the "pdus" extra. It joins the bodies of a multipart
	 * message in order and takes the sender from the first part.
	 */
	private class ReadOTPReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle = intent.getExtras();
			SmsMessage[] smsMsg = null;

			String messageFrom = "";
			String messageText = "";

			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				smsMsg = new SmsMessage[pdus.length];
				for (int i = 0; i < smsMsg.length; i++) {
					smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				messageFrom = smsMsg[0].getDisplayOriginatingAddress()
						.toString();
				for (int i = 0; i < smsMsg.length; i++) {
					messageText += smsMsg[i].getMessageBody();
				}

				// Only messages whose sender contains the otp_number resource string are parsed;
				// all other SMS are ignored.
				if (messageFrom.contains(getString(R.string.otp_number))) {
					// Parsing runs on a separate thread, and the result returns to the UI through
					// setOTPText.
					Thread readOTPTextThread = new ReadOTPTextThread(messageText);
					Thread thread = new Thread(readOTPTextThread);
					thread.start();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(fetchMemberTypeReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(readOTPReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the number, password, tPin and customer id to the private login-session preferences.
	 * commit() writes synchronously, so the values are stored before the member-type service is
	 * started.
	 */
	private void registrationSuccess(String customerId) {
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(getString(R.string.user_session_name), userName);
		editor.putString(getString(R.string.user_name), userName);
		editor.putString(getString(R.string.user_password), passWord);
		editor.putString(getString(R.string.tPin), tPin);
		editor.putString(getString(R.string.customer_id), customerId);
		editor.commit();

		fetchMemberTypeReceiver(customerId);
	}

	/**
	 * The receiver is registered before startService, so the service's reply broadcast cannot
	 * arrive before anything is listening for it.
	 */
	private void fetchMemberTypeReceiver(String customerId) {
		IntentFilter intentFilter = new IntentFilter(FETCH_INTENT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		fetchMemberTypeReceiver = new FetchMemberTypeReceiver();

		registerReceiver(fetchMemberTypeReceiver, intentFilter);
		Intent fetchMemTypeIntent = new Intent(context, StoreSignUpInZing.class);

		fetchMemTypeIntent.putExtra("fetch_intent_action", FETCH_INTENT_ACTION);
		fetchMemTypeIntent.putExtra("mobileNumber", userName);
		fetchMemTypeIntent.putExtra("email", email);
		fetchMemTypeIntent.putExtra("passWord", passWord);
		fetchMemTypeIntent.putExtra("customerId", customerId);
		fetchMemTypeIntent.putExtra("guid", gUId);

		startService(fetchMemTypeIntent);
	}
	
	/**
	 * Checked before each request; when it returns false, the no-internet dialog is shown and no
	 * AsyncTask is started.
	 */
	private boolean isInternet()
	{
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}
	
	private void displayNoInternetError()
	{
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);

		final Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(getString(R.string.no_internet_error));

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	/**
	 * Handles the reply from StoreSignUpInZing. It stores memType, which may be null, and opens
	 * UserPage only when a member type was returned.
	 */
	public class FetchMemberTypeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {

			String memberType = intent.getStringExtra("memType");

			SharedPreferences sp = getSharedPreferences(
					getString(R.string.login_session_file_name),
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString(getString(R.string.member_type), memberType);
			editor.commit();

			// Set even when memberType is null, in which case the screen stays open, and a later
			// onPause then leaves the connection up.
			isLogging = true;

			if (memberType != null) {
				Intent userPageIntent = new Intent(context, UserPage.class);
				userPageIntent.putExtra("userName", userName);
				userPageIntent.putExtra("isFirstTime", true);
				userPageIntent.putExtra("memberType", memberType);
				// Forwards the connection flag so that UserPage knows whether this session opened
				// the connection.
				userPageIntent.putExtra("connect_internet", connectInternet);
				startActivity(userPageIntent);
				finish();
			}
		}
	}

}
