/*
 * Collects a name, a 10-digit mobile number, a password and an optional email, checks them, and
 * posts them as a form to a registration endpoint in a background task. The user is then routed by
 * the STATUSCODE in the JSON reply. The Facebook and Google Plus buttons fetch profile data to
 * fill the name and email, then run the same checks and the same post, so the typed mobile number
 * and password are still required. The fields name, mobileNumber, password and email are shared by
 * the click handlers, the social callbacks and the task. Sign-in results come back through
 * onActivityResult, split by request code.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Implements the Google API client callbacks so that onConnected and onConnectionFailed drive the
 * Google Plus branch of sign up.
 */
public class SignUp extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private EditText firstNameEditText, phoneNumberEditText, passWordEditText,
			emailIdEditText;
	private CallbackManager callbackManager;
	private Button signUpButton;
	/**
	 * A snapshot of the form values. The Sign Up click writes all four, and the social callbacks
	 * overwrite name and email. The background task reads email directly, and the redirect dialogs
	 * read name and mobileNumber.
	 */
	private String name, mobileNumber, password, email;
	private Context context;
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code under which onActivityResult hands the result to the Facebook callbackManager.
	 */
	private static final int FB_SIGN_IN = 64206;
	/**
	 * Request code passed to startResolutionForResult; when it returns, onActivityResult resets
	 * the flags and reconnects the client.
	 */
	private static final int GOOGLE_RC_SIGN_IN = 0;
	protected static final String RECEIVE_GUID_ACTION = "com.lanlaria.zingclubfreeapp";
	
	/**
	 * Set by the Google button click and cleared on connect or on a successful resolution.
	 * onConnectionFailed starts a resolution only while it is true.
	 */
	private boolean googleSignedInUser; // Check if user triggered a Google Plus
										// sign-in intent
	private ConnectionResult googleMConnectionResult;

	private ProgressDialog googleSignInProgressDialog;
	/**
	 * True while a resolution activity is open, so onConnectionFailed does not launch a second
	 * one.
	 */
	private boolean googleMIntentInProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		context = this;
		firstNameEditText = (EditText) findViewById(R.id.first_name);
		phoneNumberEditText = (EditText) findViewById(R.id.phone_number);
		passWordEditText = (EditText) findViewById(R.id.pass_word);
		emailIdEditText = (EditText) findViewById(R.id.mail_id);
		// The watcher is installed before any input, so every keystroke in the phone field is
		// checked.
		validatePhoneNumber();
		setCallCustomerCareNumberListeners();
		signUpButton = (Button) findViewById(R.id.sign_up);
		signUpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				name = firstNameEditText.getText().toString();
				mobileNumber = phoneNumberEditText.getText().toString();
				password = passWordEditText.getText().toString();
				email = emailIdEditText.getText().toString();
				// Connectivity is checked first, so field errors are shown only when the device is
				// online.
				if (isInternet()) {
					if (verifyFields(mobileNumber, password, name)) {
						// The task reads the array by position as name, mobile and password; email
						// reaches it through the shared field instead.
						String[] details = new String[3];
						details[0] = name;
						details[1] = mobileNumber;
						details[2] = password;
						new verifySignUp().execute(details);
					}

				} else {
					displayNoInternetError();
				}

			}
		});

		signUpUsingFaceBook();
		signUpUsingGoogle();
		acceptTermsAndConditions();
	}

	// restrict the first digit to 9, 8, 7 or 6
	private void validatePhoneNumber() {
		phoneNumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only the first character is examined. Typing '5' clears the whole field and
				// shows the error, while '9123' passes here and its length is judged later by
				// verifyPhoneNumber. The length guard matters because setText("") re-enters this
				// callback with empty text.
				if (s != null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if (startingNumber != '6' && startingNumber != '7'
							&& startingNumber != '8' && startingNumber != '9') {
						phoneNumberEditText.setText("");
						phoneNumberEditText
								.setError("Please enter your valid 10 digit mobile number");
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
	 * Runs every check rather than stopping at the first failure, so all bad fields get their
	 * error marks at once. The terms checkbox is consulted only when the fields pass, so its toast
	 * never appears alongside field errors.
	 */
	private boolean verifyFields(String phoneNumber, String passWord,
			String firstName) {
		boolean enableSignUp = true;
		// verify phone number
		if (!verifyPhoneNumber(phoneNumber)) {
			enableSignUp = false;
			// A wrong-length number is wiped as well as flagged, matching what the first-digit
			// watcher does.
			phoneNumberEditText.setText("");
			phoneNumberEditText
					.setError("Please enter your valid 10 digit mobile number");
		}

		// verifypassword
		if (!verifyPassword(passWord)) {
			enableSignUp = false;
		}

		// verify first name
		if (!verifyFirstName(firstName)) {
			enableSignUp = false;
		}

		// verify email
		if (!verifyEmail()) {
			enableSignUp = false;
			emailIdEditText.setError("Please enter your valid email id");
		}

		if (enableSignUp) {
			if (!checkForAcceptTermsAndConditions()) {
				enableSignUp = false;

				Toast acceptTermsAndConditionsToast = Toast.makeText(context,
						"Please accept the terms and conditions",
						Toast.LENGTH_SHORT);
				acceptTermsAndConditionsToast
						.setGravity(Gravity.CENTER, 0, 0);
				acceptTermsAndConditionsToast.show();
			}
		}
		return enableSignUp;
	}

	// verify the Password
	private boolean verifyPassword(String passwrordd) {
		boolean verifyPassword = false;
		try {
			// Accepts 6 to 10 characters inclusive: 'abc123' (6) passes, while 'abc12' (5) or an
			// 11-character value fails. A null argument throws inside the try and is treated as
			// invalid.
			int passwordCode = passwrordd.length();
			if (passwordCode >= 6 && passwordCode <= 10) {
				verifyPassword = true;
			} else {
				passWordEditText.setError("Please provide 6 digit password");
			}
		} catch (Exception e) {
			passWordEditText.setError("Please provide 6 digit digit password");
		}
		return verifyPassword;

	}

	private boolean verifyPhoneNumber(String mobileNum) {
		boolean verifyMobileNumber = false;
		try {
			// Only the length is tested here; any ten characters pass, and the first digit was
			// already constrained by the watcher. A null number throws and lands in the catch as
			// invalid.
			if (mobileNum.length() == 10) {
				verifyMobileNumber = true;
			} else {
				phoneNumberEditText
						.setError("Please provide valid 10 digit Mobile number");
			}
		} catch (Exception e) {
			phoneNumberEditText
					.setError("Please provide valid 10 digit Mobile number");
		}
		return verifyMobileNumber;
	}

	private boolean verifyFirstName(String firstName) {
		boolean verifyFirstName = true;

		// An empty name fails, but a single space has length 1 and passes.
		if (firstName.length() < 1) {
			verifyFirstName = false;
			firstNameEditText.setError("Please enter your name");
		}
		return verifyFirstName;
	}

	private boolean verifyEmail() {
		boolean verifyEmail = true;

		String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

		// An empty email counts as valid, which makes the field optional. The value comes from the
		// shared email field, not from a parameter.
		if (email.length() < 1 || email.matches(emailPattern)) {
			verifyEmail = true;
		} else {
			verifyEmail = false;
		}
		return verifyEmail;
	}

	private void signUpUsingFaceBook() {
		ImageButton fbButton = (ImageButton) findViewById(R.id.fb_sign_up);
		fbButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap initialises the SDK and creates a fresh CallbackManager before logging
				// in, and onActivityResult forwards FB_SIGN_IN results to that manager.
				FacebookSdk.sdkInitialize(getApplicationContext());
				callbackManager = CallbackManager.Factory.create();
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {

								// On success the granted token is used to fetch the profile;
								// cancel and error both end with the same toast.
								exeucuteGraphREquest(loginResult
										.getAccessToken());

							}

							@Override
							public void onCancel() {
								String result = "Unable to sign up using Facebook";
								displayToast(result);
							}

							@Override
							public void onError(FacebookException exception) {
								String result = "Unable to sign up using Facebook";
								displayToast(result);
							}
						});
				// Asks for public_profile and email read permissions so that the Graph request can
				// return first_name and email.
				LoginManager.getInstance().logInWithReadPermissions(
						SignUp.this,
						Arrays.asList("public_profile", "email"));
			}

		});
	}

	private void exeucuteGraphREquest(AccessToken accessToken) {
		// Requests the current user's profile. On completion, first_name and email are copied into
		// the shared fields and the form, and then the same checks and submission as the Sign Up
		// button run. Form updates go through runOnUiThread.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user,
							GraphResponse response) {
						if (user != null) {
							System.out.println("user::" + user);
							if (user.has("first_name")) {
								try {
									name = user.getString("first_name");
									System.out.println(user
											.getString("first_name"));
									if (name != null) {
										runOnUiThread(new Runnable() {
											public void run() {
												firstNameEditText.setText(name);
											}
										});
									}
								} catch (Exception e) {

								}

							}

							if (user.has("email")) {

								try {
									email = user.getString("email");
									if (email != null) {
										runOnUiThread(new Runnable() {
											public void run() {
												emailIdEditText.setText(email);
											}
										});
									}
								} catch (Exception e) {

								}

							}
							// Missing keys leave the earlier values in place. Nulls become empty
							// so the later length checks do not throw; an empty name then fails
							// verifyFirstName, and an empty email is accepted.
							if (name == null) {
								name = "";
							}
							if (email == null) {
								email = "";
							}
							// mobileNumber and password hold whatever the last Sign Up click
							// captured. Before any click they are null, and both checks fail
							// through their catch blocks.
							if (verifyFields(mobileNumber, password, name)) {
								String[] details = new String[3];
								details[0] = name;
								details[1] = mobileNumber;
								details[2] = password;
								new verifySignUp().execute(details);
							}

						}
					}

				});
		request.executeAsync();

	}

	private void displayToast(String result) {
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Requests are told apart by the code used to start them.
		switch (requestCode) {
		case GOOGLE_RC_SIGN_IN:
			// A successful resolution clears the pending-sign-in flag. In every case the
			// in-progress flag is reset and the client reconnects unless it is already connecting,
			// which ends in onConnected or onConnectionFailed again.
			if (responseCode == RESULT_OK) {
				googleSignedInUser = false;
			}
			googleMIntentInProgress = false;
			// reconnect after the resolution activity returns
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			break;
		case FB_SIGN_IN:

			// Passes the result to the manager created on the last Facebook tap, which then calls
			// the registered FacebookCallback.
			callbackManager.onActivityResult(requestCode, responseCode, intent);
			break;
		}
	}

	/**
	 * Posts the registration form off the UI thread and shows a non-cancelable progress dialog
	 * while it runs. It takes exactly three strings in the order name, mobile, password; email is
	 * read from the enclosing activity at send time.
	 */
	public class verifySignUp extends AsyncTask<String, Void, String> {
		/**
		 * Kept so that onPostExecute can pass the submitted number on to the OTP screen.
		 */
		String mobile;
		private ProgressDialog loginProgressDialog;

		@Override
		protected void onPreExecute() {
			loginProgressDialog = new ProgressDialog(context);
			loginProgressDialog.setMessage("Signing in..");
			loginProgressDialog.setCancelable(false);
			loginProgressDialog.show();

		}

		protected String doInBackground(String... params) {
			// Stays null if the request throws; the read below then fails and the fallback message
			// is returned instead.
			InputStream is = null;
			String loginUrl = "https://app-backend.example/registration.php";
			String firstName = params[0];
			mobile = params[1];
			String userPassword = params[2];
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(loginUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);
				nameValuePairs.add(new BasicNameValuePair("user_name", firstName));
				nameValuePairs.add(new BasicNameValuePair("user_mobileno",
						mobile));

				nameValuePairs.add(new BasicNameValuePair("password",
						userPassword));
				nameValuePairs.add(new BasicNameValuePair("user_emailid", email));
				// Sends the Wi-Fi MAC address reported by WifiManager alongside the form fields.
				nameValuePairs.add(new BasicNameValuePair("mac_address",getMacAddress()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
			}
			// convert response to string
			String result = null;
			try {
				// Decodes the reply as ISO-8859-1 and appends a newline to each line; the trailing
				// newline is removed by the trim on return.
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
				System.out.println("result has been generated:" + result);
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}

			// result is assigned on both the success path and the catch path, so trim always has a
			// string to work on.
			return result.trim();
		}

		/**
		 * Runs on the UI thread, so the dialog can be dismissed and screens started directly from
		 * here.
		 */
		protected void onPostExecute(String result) {

			if (loginProgressDialog != null) {
				loginProgressDialog.dismiss();
			}

			porcessResponse(result, mobile);

		}

		/**
		 * Expects a JSON object with STATUSCODE. '0' opens the OTP screen, and '20' opens it with
		 * isCallResendOtp set. '1' shows STATUS, then goes to Login if ONETIMELOGIN is '1' or to
		 * OneTimeLogin otherwise. Any other code shows STATUS in the error dialog. Text that is
		 * not JSON, such as the fallback message, or a reply missing a key, is shown as it is.
		 */
		private void porcessResponse(String response, String mobileNum) {

			System.out.println("response:" + response + "::");
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("STATUSCODE")) {
						String statusCode = jsonObject.getString("STATUSCODE");
						if (statusCode.equals("0")) {
							System.out.println("status code is o");
							Intent intent = new Intent(context,
									OTPCreationClass.class);
							// CLEAR_TASK combined with NEW_TASK starts the OTP screen in a fresh
							// task, dropping this screen from the back stack; finish() ends this
							// one too.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("number", mobileNum);
							intent.putExtra("name", name);
							startActivity(intent);
							finish();
						} else if (statusCode.equals("1")) {
							if (jsonObject.getString("ONETIMELOGIN").equals("1")) {
								showRedirectToLoginErrorDialog(jsonObject
										.getString("STATUS"));
							} else {
								showRedirectToOneTimeLoginErrorDialog(jsonObject
										.getString("STATUS"));
							}
						} else if (statusCode.equals("20")) {
							Intent intent = new Intent(context,
									OTPCreationClass.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("number", mobileNum);
							intent.putExtra("name", name);
							intent.putExtra("isCallResendOtp", true);
							startActivity(intent);
							finish();
						} else {
							showLoginException(jsonObject.getString("STATUS"));
						}
					} else {
						showLoginException(response);
					}

				} catch (Exception e) {
					showLoginException(response);
				}

			} else {
				showLoginException("Unable to login");
			}
		}

		/**
		 * Any error shown here closes the sign up screen once OK is tapped.
		 */
		private void showLoginException(String responseError) {
			// display custom dialog with error
			final Dialog customDialog = new Dialog(SignUp.this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);
			TextView dialogTextView = (TextView) customDialog
					.findViewById(R.id.dialogTextView);
			Button okButton = (Button) customDialog.findViewById(R.id.ok);
			okButton.setText("Ok");
			dialogTextView.setText(responseError);
			// if ok button of dialog is clicked
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
					finish();
				}
			});
			customDialog.show();

		}

	}

	private boolean isInternet() {
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	/**
	 * Unlike the task's error dialog, OK here only dismisses, leaving the form open for another
	 * try.
	 */
	private void displayNoInternetError() {
		// display custom dialog
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.no_internet_error));
		// if ok button of dialog is clicked
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private void setCallCustomerCareNumberListeners() {
		TextView customerCareNumberTextView = (TextView) findViewById(R.id.cc_number);
		customerCareNumberTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent callit = new Intent(Intent.ACTION_CALL);
				callit.setData(Uri.parse("tel:"
						+ getString(R.string.zing_cc_number)));
				startActivity(callit);
			}
		});

	}

	private void showRedirectToLoginErrorDialog(String errorMsg) {
		// display custom dialog with error
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(errorMsg);
		// if ok button of dialog is clicked
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sends the user to Login, then closes this screen and the dialog.
				startActivity(new Intent(context, Login.class));
				finish();
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private void showRedirectToOneTimeLoginErrorDialog(String errorMsg) {
		// display custom dialog with error
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(errorMsg);
		// if ok button of dialog is clicked
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the activity's mobileNumber and name to the one-time login screen, with
				// isResendPin set.
				Intent intent = new Intent(context, OneTimeLogin.class);
				intent.putExtra("number", mobileNumber);
				intent.putExtra("name", name);
				intent.putExtra("isResendPin", true);
				startActivity(intent);
				finish();

				finish();
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	// Google plus signup
	private void signUpUsingGoogle() {
		ImageButton googleSigninButton = (ImageButton) findViewById(R.id.google_sign_up);

		// Built once in onCreate with the Plus API and login scope; it connects only when the
		// Google button is tapped.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		googleSigninButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marking the connect as user-started means a failure that has a resolution goes
				// to resolveGooglePlusSignInError rather than to a toast.
				mGoogleApiClient.connect();
				googleSignedInUser = true;
				displaySigninBusyDialog();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects whenever the screen stops, if the client is connected.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/* ---------Login Handling for Google Plus ----------- */
	/* A method to resolve every login error to the user */
	private void googlePlusLogin() {
		// Starts a resolution only when no connect attempt is running.
		if (!mGoogleApiClient.isConnecting()) {
			resolveGooglePlusSignInError();
		}
	}

	/* Setup Google Plus sign in errors */
	private void resolveGooglePlusSignInError() {
		try {
			// Uses the result stored by onConnectionFailed. If none is stored, the outer catch
			// reports the failure as a toast.
			if (googleMConnectionResult.hasResolution()) {
				try {
					// The flag is set before launching, so a failure callback that arrives while
					// the resolution is open is not handled a second time.
					googleMIntentInProgress = true;
					googleMConnectionResult.startResolutionForResult(this,
							GOOGLE_RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// startResolutionForResult failed so we reset the
					// flag and
					// reconnect
					googleMIntentInProgress = false;
					mGoogleApiClient.connect();
				} catch (Exception e) {
					// unable to execute
				}
			}

		} catch (Exception e) {
			displayToast("Unable to sign up using google");
		}
	}

	/* Implementing GooglePlusApi Callback methods */
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects straight after a suspension.
		Toast.makeText(this, "Connection has been suspended", Toast.LENGTH_LONG)
				.show();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Clears the user-started flag so that a later failure is not treated as a fresh sign-in.
		googleSignedInUser = false;
		// Retrieve profile information to fill in the sign up form
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);

				// The display name and account name replace the form's name and email. The busy
				// dialog is dismissed, which also disconnects the client once the profile has been
				// read, before the checks run.
				name = currentPerson.getDisplayName();
				email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				firstNameEditText.setText(name);
				emailIdEditText.setText(email);
				dismissGoogleSignInBusyDialog();
				if (verifyFields(mobileNumber, password, name)) {
					String[] details = new String[3];
					details[0] = name;
					details[1] = mobileNumber;
					details[2] = password;
					new verifySignUp().execute(details);
				}
			} else {
				displayToast("Unable to get the response from google");
				dismissGoogleSignInBusyDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			displayToast("Unable to get the response from google");
			dismissGoogleSignInBusyDialog();
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Could not connect to Google Play Services; show the error dialog
		// or try to resolve the error.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}
		// A resolution starts only after a user tap with none already open; every other case shows
		// a toast and closes the busy dialog.
		if (!googleMIntentInProgress) {
			googleMConnectionResult = result;
			if (googleSignedInUser) {
				googleSignedInUser = false;
				resolveGooglePlusSignInError();
			} else {
				displayToast("Unable to get the response from google");
				dismissGoogleSignInBusyDialog();
			}

		} else {
			displayToast("Unable to get the response from google");
			dismissGoogleSignInBusyDialog();
		}
	}

	/* Progress dialog while google sign in going on */
	private void displaySigninBusyDialog() {
		// Back cancels the dialog and disconnects the client; touches outside it are ignored.
		try {
			googleSignInProgressDialog = new ProgressDialog(this);
			googleSignInProgressDialog.setMessage("Please wait");
			googleSignInProgressDialog.setCanceledOnTouchOutside(false);
			googleSignInProgressDialog.show();
			googleSignInProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mGoogleApiClient.disconnect();
						}
					});

		} catch (Exception e) {
			// Don't do anything
		}
	}

	/* Dismiss the google sign in busy dialog */
	private void dismissGoogleSignInBusyDialog() {
		// Disconnecting first means every path that closes the busy dialog also ends the Google
		// connection. Each step swallows its own exception, so the dismiss still runs if the
		// disconnect throws.
		try {
			mGoogleApiClient.disconnect();
		} catch (Exception e) {
		}
		try {
			if (googleSignInProgressDialog != null) {
				if (googleSignInProgressDialog.isShowing()) {
					googleSignInProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {

		}

	}

	private void acceptTermsAndConditions() {
		TextView acceptTermsAndCondtionsTextView = (TextView) findViewById(R.id.terms_and_conditions_link);
		acceptTermsAndCondtionsTextView.setClickable(true);
		acceptTermsAndCondtionsTextView.setMovementMethod(LinkMovementMethod
				.getInstance());
		// Wraps the string resource in an anchor to the terms page; LinkMovementMethod makes that
		// anchor open when tapped.
		String text = "<a href='https://app-backend.example/terms.php'> "
				+ getString(R.string.accept_terms_conditions_text) + " </a>";
		acceptTermsAndCondtionsTextView.setText(Html.fromHtml(text));
	}

	private boolean checkForAcceptTermsAndConditions() {
		boolean termsAndConditionsAccepted = true;
		// The checkbox is looked up and read on each call, so its state at submit time is what
		// counts.
		CheckBox termsAndConditionsCheckBox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
		termsAndConditionsAccepted = termsAndConditionsCheckBox.isChecked();
		return termsAndConditionsAccepted;
	}
	private String getMacAddress() {
		// Takes the address from the current Wi-Fi connection info; the task sends it as
		// mac_address.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String macAddress = wInfo.getMacAddress();
		return macAddress;
	}
}
