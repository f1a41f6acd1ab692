/*
 * Handles sign-in with a mobile number and PIN, plus PIN recovery, for this activity. A click on
 * the login button checks connectivity and the fields, shows a progress dialog, then gets a GCM
 * registration id: if none is stored yet, a GUIDReceiver waits for it, otherwise a UserLogin task
 * posts the credentials at once. UserLogin turns the server reply into the next screen plus a
 * stored session, or into an error dialog. An SMS receiver, registered in onCreate and removed in
 * onDestroy, watches for the one-time PIN and copies it into the PIN field from a worker thread.
 * SendForgotPassword posts a number to the recovery endpoint and shows the server's STATUS text.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.lanlaria.zingclubfreeapp.models.InternetClass;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last typed credentials in fields because login can start later, from a GCM broadcast,
 * rather than straight from the click.
 */
public class OneTimeLogin extends Activity {

	/**
	 * Action string the GUIDReceiver listens for; the broadcast that carries the "guid" extra must
	 * use this exact action.
	 */
	protected static final String GUID_RECEIVE_ACTION = "com.lanlaria.zingclubfreeapp";
	private Context context;
	private EditText userNameEditText;
	private EditText passwordEditText;
	/**
	 * Number handed in through the "number" extra; when present it locks the user name field and
	 * is reused for a resend-PIN request.
	 */
	String mobileNumb ;
	String name;	 
	String passWord;
	String userName;
	/**
	 * Created on each login click and dismissed in UserLogin.onPostExecute, so one login attempt
	 * owns it at a time.
	 */
	private ProgressDialog loginProgressDialog;
	/**
	 * Replaced on each registerGuidReceivers call and unregistered by the receiver itself once a
	 * matching id arrives.
	 */
	private GUIDReceiver guidReceiver;
	private ReadOTPReceiver readOTPReceiver;
	/**if true the internet connection is force-disconnected in on pause
	 * unless a login is in progress
	 */
	private boolean connectInternet=false;
	/**
	 * Read only in onPause, where it keeps a forced disconnect from happening.
	 */
	private boolean isLogging = false;
	/**
	 * Sets up the views, starts listening for OTP SMS, wires the two click handlers and, if
	 * "isResendPin" is set, asks the server to resend the PIN for the passed number right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		connectInternet = getIntent().getBooleanExtra("connect_internet",false);
		userNameEditText = (EditText) findViewById(R.id.user_name);
		passwordEditText = (EditText) findViewById(R.id.password);
		
		// Registered before any user action so a PIN SMS that arrives while this screen is open
		// can fill the PIN field.
		registerReceiverToReadOTP();
		
		try {			
			mobileNumb = getIntent().getStringExtra("number");
			name = getIntent().getStringExtra("name");			
		} catch (Exception e) {
		}
		// A passed number is shown and locked; with no number the field starts empty and the user
		// types it.
		if(mobileNumb!=null)
		{			
			userNameEditText.setText(mobileNumb);
			userNameEditText.setEnabled(false);
			userNameEditText.setTextColor(Color.parseColor("#000000"));			
		}
		else
		{
			userNameEditText.setText("");
		}		
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if internet is not enabled display no internet error				
				if(isInternet()) {
					// Snapshots the inputs into fields so GUIDReceiver can use the same values if
					// login is deferred until registration finishes.
					userName = userNameEditText.getText().toString();	
					passWord = passwordEditText.getText().toString();					
					if(userName!=null && passwordEditText!=null) {
						if (verifyFields(userName, passWord)) {
							// The dialog appears before the GCM branch; the UserLogin task
							// dismisses it when it finishes.
							setLoginProgressDialog();
							String appGUID = GCMRegistrar.getRegistrationId(context);
							// Make sure the device has the proper dependencies.
							GCMRegistrar.checkDevice(context);
							// Make sure the manifest was properly set.
							GCMRegistrar.checkManifest(context);
							/*
							 * Check if GUID is empty then register for GCM
							 */
							if (appGUID.equals("")) {
								// The receiver is registered before register() is called so the id
								// broadcast cannot arrive before anyone is listening.
								registerGuidReceivers();
								GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");				        
								// the GUID receiver performs the login once registration completes
							} else {
								/* Check if it is registered on the GCM server if already registered means
								 *we have to skip this step */

								if (GCMRegistrar.isRegisteredOnServer(context)) {
									Toast.makeText(
											context,
											"Already registered with GCM, unable to sign up",
											Toast.LENGTH_SHORT).show();
								} else {
									// Argument order must match UserLogin.doInBackground:
									// params[0] number, params[1] PIN, params[2] registration id.
									UserLogin userLoginTask = new UserLogin();
									userLoginTask.execute(userName, passWord,appGUID);
								}
							}	   
						}
					}					
				} else {
					displayNoInternetError();
					return;
				}
			}
		});
		
		TextView forgotPassword = (TextView)findViewById(R.id.forgotpassword);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if interent is enabled display forgot password dialog
				if(isInternet())
				{	
					displayForgotPasswordDialog();
				}
				// else display no internet error
				else
				{
					displayNoInternetError();
					return;
				}
				
			}
		});
		// Added after the prefilled number is set, so that text does not pass through the
		// first-digit filter.
		validatePhoneNumber();
		
		/*
		 * request the pin again for the given number if isResendPin is true
		 */
		if(getIntent().getBooleanExtra("isResendPin", false))
		{					
			String[] params = {mobileNumb};
			SendForgotPassword forgetPasswordTask = new SendForgotPassword();
			forgetPasswordTask.execute(params);
		}
			
	}
	
	 
	/**
	 * Matches broadcasts whose action is GUID_RECEIVE_ACTION and that carry the default category.
	 */
	private void registerGuidReceivers(){
		IntentFilter intentFilter = new IntentFilter(GUID_RECEIVE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        guidReceiver = new GUIDReceiver();
        registerReceiver(guidReceiver, intentFilter); 
		
	}

	/*
	 * UI for the progress while login is performed
	 * onPreExecute is not used by our application 
	 */
	private void setLoginProgressDialog(){
    	loginProgressDialog = new ProgressDialog(context);
    	loginProgressDialog.setMessage("Signing in..please wait..");
    	loginProgressDialog.show();
	}

	/*
	 * Always use try catch while unregistering the reciever
	 * as it causes runtime exception if receiver is not registered
	 */
	private void unRegisterGUIDReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed here.
		try {
			unregisterReceiver(guidReceiver);
			
		} catch(Exception e){
		}
		
		
	}
	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Rejects a number as soon as its first character is not 6, 7, 8 or 9; typing "5" empties the
	 * field and shows the error, while "9123" stays, because only the first character is checked.
	 */
	private void validatePhoneNumber() {
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s!=null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if(!(startingNumber == '6' || startingNumber == '7' || startingNumber == '8' || startingNumber == '9')) {
						// Clearing the text fires onTextChanged again with an empty sequence,
						// which the length check above lets pass, so the handler does not loop.
						userNameEditText.setText("");
						userNameEditText.setError("Please enter valid 10 digit mobile number");
					}			
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * Expects JSON from UserLogin; STATUSCODE "0" means success, and any other reply ends in an
	 * error dialog showing the server's STATUS text or the raw reply.
	 */
	private void processResponse(String response, String userName) {
		System.out.println("response:"+response+"::");
		
		
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("STATUSCODE")) {
					// STATUSCODE is compared as the string "0"; a successful reply must also carry
					// MEMBERTYPE, or getString throws and the catch below shows the raw reply.
					if(jsonObject.getString("STATUSCODE").equals("0")) {	
						String memberType = jsonObject.getString("MEMBERTYPE");
						System.out.println("status code is o");
							Intent intent = new Intent(context, UserPage.class);
							// CLEAR_TASK with NEW_TASK removes this activity and any others in the
							// task, so Back from UserPage does not return to login.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("userName", userName);
							intent.putExtra("memberType", memberType);
							startActivity(intent);
							finish();	 
							// finish() does not stop this method, so the session is still written
							// to preferences after the next screen is started.
							SharedPreferences sp = getSharedPreferences(
									getString(R.string.login_session_file_name),
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(getString(R.string.user_session_name), userName);
							editor.putString(getString(R.string.member_type), memberType);
							// The name comes only from the starting intent; without it any stored
							// customer name is left as it was.
							if(name!=null)
								editor.putString(getString(R.string.customer_name), name);
							editor.commit();
					} else {
						String statusResponse = jsonObject.getString("STATUS");
						showLoginException(statusResponse);	
					}						
				} else {
					// A reply that is not JSON, such as "Unable to get the response from server"
					// from a failed request, lands in the catch and is shown as it stands.
					showLoginException(response);
				}
			} catch (Exception e) {
				showLoginException(response);
			}

		} else {
			// doInBackground always returns a string, so this branch is reached only if a null is
			// passed in some other way.
			showLoginException("Unable to login");
		}
	}
	
	/*
	 * Helper receiver to receive the GUID as the response
	 * from the registrartion
	 */
	private class GUIDReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores empty broadcasts and any id that differs from the one GCMRegistrar has
			// stored, so only the current registration starts a login.
			String appGUID = intent.getStringExtra("guid");
			if (appGUID == null || appGUID.length() == 0
					|| !appGUID.equals(GCMRegistrar.getRegistrationId(context))) {
				return;
			}
			// Unregistering first means a second broadcast for the same id cannot start a second
			// login task.
			unRegisterGUIDReceiver();
			UserLogin userLoginTask = new UserLogin();
			userLoginTask.execute(userName, passWord,appGUID);
		}
		
	}

	
	/**
	 * Shows the given text in the custom dialog layout with a single Ok button that only closes
	 * it.
	 */
	private void showLoginException(final String responseError) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);

		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(responseError);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();								
			}
		});
		customDialog.show();
	}
	
	/**
	 * Posts the credentials off the main thread and returns the trimmed body of the reply, or a
	 * fixed error text if the request or the read fails.
	 */
	private class UserLogin extends AsyncTask<String, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the UI thread.
		 */
		private String loginName;

		@Override
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
			InputStream is =null;
			String loginUrl = "https://service.example/icashcard/login_v2.php";
			loginName = params[0];
			String pin = params[1];
			String googleAppGuid=params[2];
			
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(loginUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("user_mobileno", loginName));
				nameValuePairs.add(new BasicNameValuePair("pin",pin));
				nameValuePairs.add(new BasicNameValuePair("googleappguid",googleAppGuid));
				// Sent as a form-encoded POST body with fields user_mobileno, pin and
				// googleappguid.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
			catch(Exception e) {
				// On any network error the stream stays null, and the read below fails and returns
				// the fixed error text.
				Log.e("log_tag", "Error in http connection "+e.toString());
			}

			//convert response to string
			String result;
			// A null stream makes the InputStreamReader constructor throw, which is caught; bytes
			// are decoded as ISO-8859-1, one byte to one char, through an 8-char buffer.
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while((line=reader.readLine())!=null)
				{
					// Each line gets a trailing newline, and trim() at the end drops the last one
					// along with any surrounding spaces.
					sb.append(line+"\n");
					System.out.println("response line:"+line);
				}
				is.close();
				result = sb.toString(); 
				System.out.println("result has been generated in login:"+result);
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result "+e.toString());
				result = "Unable to get the response from server";
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}
			// result is set on both the success and the failure path, so trim() here always has a
			// string.
			return result.trim();
		}

		protected void onPostExecute(String result){    	
			if(loginProgressDialog!=null) {
				loginProgressDialog.dismiss();
			}
			// Passes loginName from this task rather than the activity field, so the number that
			// was sent is the one saved in the session.
			processResponse(result, loginName);
		}

	}
	
	/**
	 * Builds the recovery dialog; the submit button sends only a number of exactly 10 characters
	 * and closes the dialog once the request has started.
	 */
	private void displayForgotPasswordDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.forgot_password, null);	
		ab.setView(view);
		final AlertDialog dialog = ab.create();
		Button forgotPasswordTextView = (Button) view.findViewById(R.id.forgotPasswordTextView);
		forgotPasswordTextView.setText("Forgot PIN");
		final EditText numberEditText = (EditText) view.findViewById(R.id.number);
		// Applies the same first-digit filter as the login field to this dialog's input.
		verifyNumberInForgotPassword(numberEditText);
		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = numberEditText.getText().toString();
				// Only the length is checked here; the leading digit was already limited by the
				// watcher while typing.
				if(number.length()==10) {					
					String[] params = {number};
					SendForgotPassword forgetPasswordTask = new SendForgotPassword();
					forgetPasswordTask.execute(params);
					dialog.dismiss();
					
				} else {
					Toast.makeText(context, "Please enter valid 10 digit number", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts one mobile number to the recovery endpoint and shows the STATUS field of the JSON
	 * reply.
	 */
	private class SendForgotPassword extends AsyncTask<String, Void, String> {


		private ProgressDialog forgotPasswordDialog;

		@Override
		protected void onPreExecute() {
			forgotPasswordDialog = new ProgressDialog(context);
			forgotPasswordDialog.setMessage("Verifying mobile number");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			forgotPasswordDialog.setCancelable(false);
			forgotPasswordDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String url = "https://service.example/icashcard/forgot_pin.php";
			String mobile = params[0];
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobile));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
			catch(Exception e) {
				Log.e("log_tag", "Error in http connection "+e.toString());
			}

			//convert response to string
			String result;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while((line=reader.readLine())!=null)
				{
					sb.append(line+"\n");
					System.out.println("response line:"+line);
				}
				is.close();
				result = sb.toString(); 
				System.out.println("result has been generated:"+result);
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result "+e.toString());
				result="Unable to get the response from server";
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}
			return result.trim();
		}

		protected void onPostExecute(String	result){     	

			if(forgotPasswordDialog!=null) {
				forgotPasswordDialog.dismiss();
			}
			// Calls this task's own one-argument processResponse, not the activity's two-argument
			// login version.
			processResponse(result);
		}

		/**
		 * When the reply is not JSON or lacks STATUS, the JSONException is caught and no dialog
		 * appears.
		 */
		private void processResponse(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				showResponse(jsonObject.getString("STATUS"));
			} catch (JSONException e) {

			}
		}
	}
	
	/**
	 * The parameter has the same name as the field, so inside this method userNameEditText means
	 * the dialog's field, not the login field.
	 */
	private void verifyNumberInForgotPassword(final EditText userNameEditText) {
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s!=null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if(!(startingNumber == '6' || startingNumber == '7' || startingNumber == '8' || startingNumber == '9')) {
						userNameEditText.setText("");
						userNameEditText.setError("Please enter valid 10 digit mobile number");
					}			
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Runs both checks, not stopping at the first failure, and returns true only when neither
	 * reports a problem; a bad number also clears the field and sets its error.
	 */
	private boolean verifyFields(String phoneNumber, String passWord) {
		boolean enableSignUp = true;	

		if(!verifyPhoneNumber(phoneNumber)) {
			enableSignUp = false;
			userNameEditText.setText("");
			userNameEditText.setError("Please enter valid 10 digit mobile number");			
		}
		if(!verifyPassword(passWord)) {
			enableSignUp = false;
		}
		return enableSignUp;

	}

	/**
	 * Valid only when the text has exactly 10 characters; "98765" fails, and so does a number with
	 * 11 digits.
	 */
	private boolean verifyPhoneNumber(String phoneNumber) {
		boolean validPhoneNumber = false;		
		if(phoneNumber.length()==10) {
			validPhoneNumber = true;
		}		
		return validPhoneNumber;
	}

	private boolean verifyPassword(String password) {
		boolean validPassword = true;		
		if(password.length() == 4) {
			validPassword = true;
		}		
		return validPassword;
	}

	/**
	 * Shows text in the same Ok-only custom dialog layout used for login errors, here for the
	 * recovery reply.
	 */
	private void showResponse(String response) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);

		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(response);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();								
			}
		});
		customDialog.show();
	}
	/**
	 * When the activity was started with connect_internet set to true, leaving the screen forces a
	 * disconnect through InternetClass unless isLogging is set.
	 */
	@Override
	public void onPause() {
		super.onPause();
		/**
		 * disconnect only if isLogging is false
		 */
		if(connectInternet && !isLogging)
		{
			new InternetClass().disconnectInternetForce(context);
		}
	}
	/**
	 * The permission argument means only senders holding BROADCAST_SMS can deliver to this
	 * receiver.
	 */
	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
		readOTPReceiver = new ReadOTPReceiver();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(readOTPReceiver, filter, "android.permission.BROADCAST_SMS", null);
	}
	
	/**
	 * Assembles a possibly multi-part SMS and, when the sender and text match, hands the body to a
	 * worker thread that extracts the PIN.
	 */
	private class ReadOTPReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU is one part of the message; all of them are decoded so a long PIN text
				// split across parts is read whole.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] smsMsg = new SmsMessage[pdus.length];
				for (int i = 0; i < smsMsg.length; i++) {
					smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				String sendnum = smsMsg[0].getDisplayOriginatingAddress().toString();		
				StringBuilder msgBuilder = new StringBuilder();
				for (SmsMessage part : smsMsg) {
					msgBuilder.append(part.getMessageBody());
				}
				String msgbody = msgBuilder.toString();
				// The sender is read from the first PDU and the bodies of all parts are joined. The
				// sender must contain the pin_number string, and the body must contain otp_msg_text,
				// compared case-insensitively.
				if (sendnum.contains(getString(R.string.pin_number)) && msgbody.toLowerCase().contains(getString(R.string.otp_msg_text).toLowerCase()))
				{
					// The ReadOTPTextThread is wrapped in a new Thread and started there; it works
					// as a Runnable.
					ReadOTPTextThread readOTPTextThread = new ReadOTPTextThread(msgbody);
					Thread thread = new Thread(readOTPTextThread);
					thread.start();	
				}
			}
		}

	}
	
	/**
	 * Pulls the first six-digit token from an SMS body and writes it into the PIN field.
	 */
	private class ReadOTPTextThread extends Thread{

		private String msg;

		public ReadOTPTextThread(String msg) {
			this.msg = msg;
		}
		@Override
		public void run() {
			try {
				msg = msg.replace("(", "");
				msg = msg.replace(")", "");
				// Parentheses are stripped first so a code written as "(482913)" becomes its own
				// token. Splitting on single whitespace then yields "482913", the first
				// six-digit token.
				String[] msgParts = msg.split("\\s");

				for (String msgPart : msgParts) {
					// Only a six-character token made of digits alone passes this check, so
					// "150.00" is not taken as the code. Only the first match is used.
					if(msgPart.length()==6 && isNumeric(msgPart)) {
						setOTPText(msgPart);
						break;
					} 
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * True only for a string of one or more ASCII digits, so "48291a" and "" both return
		 * false.
		 */
		private boolean isNumeric(String str) {
			boolean b = true;
			try {
				b = str.matches("[0-9]+");
			} catch (NumberFormatException nfe) {
				b = false;
			}
			return b;
		}
		
		/**
		 * The search runs off the main thread, so the view update is posted to the UI thread.
		 */
		private void setOTPText(final String pinText) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					passwordEditText.setText(pinText);
				}
			});
		}
		
	}
	/**
	 * Removes the SMS receiver registered in onCreate; the try covers the case where it is not
	 * registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
		unregisterReceiver(readOTPReceiver);
		} catch(Exception e) {
			
		}
	}
	
	
	
	  /**
	   * Delegates the connectivity check to ConnectionDetector and is called before each network
	   * action from the buttons.
	   */
	  private boolean isInternet() {
			ConnectionDetector cd = new ConnectionDetector(context);
			return cd.isConnectingToInternet();
			
		}
	  
	  /**
	   * Shows the no_internet_error string in the same Ok-only custom dialog layout used for other
	   * messages.
	   */
	  private void displayNoInternetError() {
			final Dialog customDialog = new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);

			TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
			Button okButton = (Button) customDialog.findViewById(R.id.ok);
			okButton.setText("Ok");
			dialogTextView.setText(getString(R.string.no_internet_error));
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();								
				}
			});
			customDialog.show();
	  }
	  
}
