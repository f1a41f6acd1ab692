/*
 * Signs a user in by mobile number and password. After local field checks, the login button shows
 * a loading dialog, registers a broadcast receiver and starts GCM registration. When a broadcast
 * carries the matching registration id, the credentials and that id are posted to a login endpoint
 * on a background task. A successful JSON reply is saved to shared preferences and starts a
 * wallet-balance service, whose reply broadcast opens the user page and finishes this activity.
 * Fields such as userName, passWord, memberType, balance, the receivers and the two animation
 * timers carry state across these asynchronous steps, and onDestroy tears them down.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.lanlaria.zingclubfreeapp.home.transferfunds.FetchWalletAmount;
import com.lanlaria.zingclubfreeapp.models.InternetClass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends Activity {

	/**
	 * Screen-dim wake lock taken in onCreate, released in onPause and taken again in onResume, so
	 * it is held only while the activity is in the foreground.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private Context context;
	private EditText userNameEditText;
	private EditText passwordEditText;
	/**
	 * Receiver for the registration-id broadcast; each login attempt unregisters the previous
	 * instance before creating and registering a new one.
	 */
	private LoginReceiveGUID loginReceiveGUID;
	String customerId;
	String memberType;
	private String userName;
	private String passWord;
	private UserLogin userLogin;
	/**
	 * Action a broadcast must carry for LoginReceiveGUID to receive it; the broadcast also needs a
	 * "guid" extra before any login request is sent.
	 */
	protected static final String RECEIVE_GUID_ACTION = "com.lanlaria.zingclubfreeapp";
	private GotWalletBalance gotWalletBalanceReceiver;
	/**
	 * Read from the launching intent's "connect_internet" extra. When true and no login has
	 * succeeded, onPause forces a disconnect; the value is also passed on to UserPage.
	 */
	private boolean connectInternet = false;
	/**
	 * Becomes true only after the server confirms the login, so onPause does not disconnect during
	 * the hand-off to the wallet fetch and the user page.
	 */
	private boolean isLogging = false;
	/**
	 * Given to FetchWalletAmount as "broadcast_string" and used as the filter action for
	 * GotWalletBalance, so the service's reply reaches this activity.
	 */
	private final String GOT_WALLET_BALANCE_ACTION = "com.lanlaria.zingclubfreeapp.Login.GotWalletBalance";
	/**
	 * Set by GotWalletBalance together with balance; checkAndFinishActivity leaves only when this
	 * is true.
	 */
	private boolean isGotWalletBalance;
	private String balance;
	private AlertDialog loginDialog;
	Timer loginAnimationTImer;
	/**
	 * The four dot views cycled by changeImageViewAnimation; cleared and refilled each time the
	 * loading dialog is built.
	 */
	private ArrayList<ImageView> animationImages = new ArrayList<ImageView>(5);
	/**
	 * Thirteen letter and dot views that SigningAnimation reveals in order; the last four are the
	 * dots.
	 */
	private ArrayList<TextView> animationTextViews = new ArrayList<TextView>();
	/**
	 * Index of the dot to turn red on the next tick, kept between 0 and 4 by
	 * changeImageViewAnimation and reset to 0 on stop.
	 */
	private int currentAnimationImageView = 0;
	private int currentSinginAnimation = 0;
	Timer siginAnimationTimer;
	/**
	 * Period in milliseconds for SigningAnimation. It is read only when the timer is scheduled, so
	 * changing it affects the next start and not the running timer.
	 */
	private int singinAnimationTimerTime = 400;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		// Defaults to false when the activity is started without the extra.
		connectInternet = getIntent().getBooleanExtra("connect_internet", false);
		userNameEditText = (EditText) findViewById(R.id.user_name);
		passwordEditText = (EditText) findViewById(R.id.password);
		passwordEditText.setHint(getString(R.string.enter_password));
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = userNameEditText.getText().toString();
				passWord = passwordEditText.getText().toString();
				// Login goes ahead only when the number has exactly 10 characters and the password
				// has at least 6.
				if (userName != null && passwordEditText != null && verifyFields(userName, passWord)) {
					if (isInternet()) {
						getAppGuid();
						GCMRegistrar.checkDevice(context);
						// The loading dialog and receiver are set up before GCMRegistrar.register,
						// so a listener exists when the registration id is broadcast back.
						registerGuidReceivers();
						GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
					} else {
						displayNoInternetError();
					}
				}

			}
		});

		TextView forgotPassword = (TextView) findViewById(R.id.forgotpassword);
		forgotPassword.setText(getString(R.string.forgot_password));
		forgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayForgotPasswordDialog();
			}
		});
		// Attaches the first-digit check to the number field before the user types.
		validatePhoneNumber();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A wake lock created without the reference-counted flag is counted, so acquire and
		// release must stay paired; onResume acquires only when the lock is not held, and onPause
		// releases only when it is held.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		setCallCustomerCareNumberListeners();

	}

	/**
	 * Returns the registration id GCMRegistrar already stores for this app, from any earlier
	 * registration.
	 */
	private String getAppGuid() {
		String regId = GCMRegistrar.getRegistrationId(this);
		return regId;
	}

	/**
	 * Builds and shows the loading dialog, starts both animations, then registers a fresh
	 * LoginReceiveGUID. The earlier receiver is dropped first so repeated taps on login do not
	 * leave two receivers that would each start a login request.
	 */
	private void registerGuidReceivers() {
		unRegisterGuidReceiver();
		loginReceiveGUID = this.new LoginReceiveGUID();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.loading_layout, null);
		dialog.setView(view);
		loginDialog = dialog.create();
		// The dialog view is inflated again on each call, so references to the old views must be
		// replaced before the animation timer uses them.
		animationImages.clear();
		animationImages.add((ImageView) view.findViewById(R.id.animation_image_view1));
		animationImages.add((ImageView) view.findViewById(R.id.animation_image_view2));
		animationImages.add((ImageView) view.findViewById(R.id.animation_image_view3));
		animationImages.add((ImageView) view.findViewById(R.id.animation_image_view4));
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sets top gravity with a fixed 100/200 offset through the window attributes before the
		// dialog is shown.
		WindowManager.LayoutParams layoutParams = loginDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 100;
		layoutParams.y = 200;
		loginDialog.show();
		startLoginAnimation();
		startSingingAnimation(view);

		IntentFilter intentFilter = new IntentFilter(RECEIVE_GUID_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(loginReceiveGUID, intentFilter);

	}

	/**
	 * Teardown calls are guarded because any step may never have happened: the receivers, timers
	 * and userLogin stay null until a login attempt starts.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterFetchWalletReceiver();
		unRegisterGuidReceiver();
		stopLoginAnimation();
		stopSigningAnimation();
		try {
			mWakeLock.release();
		} catch (Exception e) {
		}
		try {
			// userLogin is null if no registration broadcast ever arrived; the
			// NullPointerException is caught.
			userLogin.cancel(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the number field whenever its first character is not 6 to 9. For example, typing "5"
	 * clears it and shows the error, while "98" is kept. setText("") fires this listener again
	 * with empty text, which the length check skips.
	 */
	private void validatePhoneNumber() {
		userNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if (!(startingNumber == '6' || startingNumber == '7' || startingNumber == '8' || startingNumber == '9')) {
						userNameEditText.setText("");
						userNameEditText.setError("Please enter valid 10 digit mobile number");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Expects a body such as {"result":{"status":"true","memberType":...,"name":...}}. The status
	 * is compared as the string "true". A missing key, any other status or a parse error shows the
	 * raw response in an error dialog; a null response shows "Unable to login". Only success goes
	 * on to the wallet fetch.
	 */
	private void processResponse(String response, String userName) {
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("result")) {
					jsonObject = jsonObject.getJSONObject("result");
					if (jsonObject.has("status")) {
						if (jsonObject.getString("status").equals("true")) {
							// getString throws when memberType is missing, which sends a reply
							// that has status "true" to the catch block and the error dialog.
							memberType = jsonObject.getString("memberType");
							String user = null;
							if (jsonObject.has("name")) {
								user = jsonObject.getString("name");
							}
							// Session data goes to a private preferences file whose name comes
							// from resources; the customer name is written only when the reply has
							// one.
							SharedPreferences sp = getSharedPreferences(getString(
									R.string.login_session_file_name), MODE_PRIVATE);
							final SharedPreferences.Editor editor = sp.edit();
							editor.putString(getString(R.string.user_session_name), userName);
							editor.putString(getString(R.string.customer_id), customerId);
							editor.putString(getString(R.string.member_type), memberType);
							if (user != null)
								editor.putString(getString(R.string.customer_name), user);
							// commit writes synchronously, so the session is stored before the
							// wallet fetch starts.
							editor.commit();
							isLogging = true;
							fetchWalletAmount();
						} else {
							isLogging = false;
							showLoginException(response);
						}
					} else {
						isLogging = false;
						showLoginException(response);
					}

				} else {
					isLogging = false;
					showLoginException(response);
				}
			} catch (Exception e) {
				isLogging = false;
				showLoginException(response);
			}
		} else {
			isLogging = false;
			showLoginException("Unable to login");
		}
	}

	/**
	 * Closes the loading dialog, stops the dot animation and unregisters both receivers, so a late
	 * registration or balance broadcast cannot continue a failed attempt. It then shows the
	 * message in a dialog without a title.
	 */
	private void showLoginException(String responseError) {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.cancel();
		}
		stopLoginAnimation();
		unregisterFetchWalletReceiver();
		unRegisterGuidReceiver();
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(responseError);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();

			}
		});
		customDialog.show();
	}

	/**
	 * Same teardown as showLoginException, but the dialog keeps its title bar and shows
	 * "Verification Failed" in it.
	 */
	private void failedRegistration(String responseError) {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.cancel();
		}
		stopLoginAnimation();
		unregisterFetchWalletReceiver();
		unRegisterGuidReceiver();
		final Dialog customDialog = new Dialog(context);
		customDialog.setContentView(R.layout.custom_dialog);
		customDialog.setTitle("Verification Failed");
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(responseError);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();

			}
		});
		customDialog.show();
	}

	/**
	 * The dialog closes only after a 10-character number starts SendForgotPassword; any other
	 * length keeps it open and shows a toast.
	 */
	private void displayForgotPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.forgot_password, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		final EditText numberEditText = (EditText) view.findViewById(R.id.number);
		verifyNumberInForgotPassword(numberEditText);
		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = numberEditText.getText().toString();
				if (number != null && number.length() == 10) {
					String[] params = new String[1];
					params[0] = number;
					new SendForgotPassword().execute(params);
					dialog.dismiss();
				} else {
					Toast.makeText(context, "Please enter valid 10 digit number", Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Applies the same 6-to-9 first-digit rule to the given field. The parameter hides the
	 * userNameEditText field, so this check never touches the login form.
	 */
	private void verifyNumberInForgotPassword(final EditText userNameEditText) {
		userNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if (!(startingNumber == '6' || startingNumber == '7' || startingNumber == '8' || startingNumber == '9')) {
						userNameEditText.setText("");
						userNameEditText.setError("Please enter valid 10 digit mobile number");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Both checks always run, so one tap can mark both fields with errors. For example, "98765"
	 * with "abc" fails both: each field is cleared and shows its own message.
	 */
	private boolean verifyFields(String phoneNumber, String passWord) {
		boolean enableSignUp = true;
		if (!verifyPhoneNumber(phoneNumber)) {
			enableSignUp = false;
			userNameEditText.setText("");
			userNameEditText.setError("Please enter valid 10 digit mobile number");
		}
		if (!verifyPassword(passWord)) {
			enableSignUp = false;
		}
		return enableSignUp;
	}

	/**
	 * Checks only the length: exactly 10 characters passes, whatever they are.
	 */
	private boolean verifyPhoneNumber(String phoneNumber) {
		boolean validPhoneNumber = false;
		if (phoneNumber.length() == 10) {
			validPhoneNumber = true;
		}
		return validPhoneNumber;
	}

	/**
	 * Rejects only passwords shorter than 6 characters. For example, "abc12" has 5, so the field
	 * is cleared and shows an error, while "abc123" passes.
	 */
	private boolean verifyPassword(String password) {
		boolean validPassword = true;
		String special = "!@#$%^&*()_";
		String s = ".*[" + Pattern.quote(special) + "].*";
		if (password.length() < 6) {
			validPassword = false;
			passwordEditText.setText("");
			passwordEditText.setError("Password length should be at least 6 letters long");
		}
		return validPassword;
	}

	/**
	 * Shows the server's reply text in a dialog without a title; used for the forgot-password
	 * result.
	 */
	private void showResponse(String response) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(response);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();

			}
		});
		customDialog.show();
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, posts the number as "mobile" from a
	 * background thread, and shows the reply text once onPostExecute dismisses the progress
	 * dialog.
	 */
	private class SendForgotPassword extends AsyncTask<String, Void, String> {
		private ProgressDialog forgotPasswordDialog;

		@Override
		protected void onPreExecute() {
			forgotPasswordDialog = new ProgressDialog(context);
			forgotPasswordDialog.setTitle("In progress");
			forgotPasswordDialog.setMessage("Verifying mobile number..");
			forgotPasswordDialog.setCancelable(false);
			forgotPasswordDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String result = "";
			// the url you need to send the string to
			String url = "https://members.example/service/forget_password.php";
			String mobile = params[0];
			// http post
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

				nameValuePairs.add(new BasicNameValuePair("mobile", mobile));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// If the request throws, inputStream stays null and the read below fails, so the
				// fallback message becomes the result.
				inputStream = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			// convert response to string
			try {
				// Decodes the body as ISO-8859-1 and adds "\n" after each line; the trim on return
				// removes the final newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				inputStream.close();
				result = sb.toString();
				System.out.println("result has been generated:" + result);
			} catch (Exception e) {
				result = "Unable to get the response from server";
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
				}
			}
			return result.trim();
		}

		@Override
		protected void onPostExecute(String result) {
			if (forgotPasswordDialog != null) {
				forgotPasswordDialog.dismiss();
			}
			showResponse(result);

		}

	}

	/**
	 * Expects params in the order number, password, registration id. The number is kept in the
	 * task's own field so onPostExecute can pass it to processResponse.
	 */
	private class UserLogin extends AsyncTask<String, Void, String> {

		private String userName;

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String result = "";
			// the url you need to send the string to
			String url = "https://members.example/service/login_into_wallet.php";
			String[] val = params;
			userName = val[0];
			String passWord = val[1];
			String appGuid = val[2];
			System.out.println("number:" + userName + ",appGuid:" + appGuid);
			// http post
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

				nameValuePairs.add(new BasicNameValuePair("user_mobileno", userName));
				nameValuePairs.add(new BasicNameValuePair("password", passWord));
				nameValuePairs.add(new BasicNameValuePair("googleappguid", appGuid));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// A failed request leaves inputStream null; the read then throws and the result
				// becomes "Unable to get the response from server", which processResponse cannot
				// parse and shows as the error.
				inputStream = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				inputStream.close();
				result = sb.toString();
				System.out.println("result has been generated:" + result);
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
				}
			}
			return result.trim();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so processResponse may touch views and dialogs directly.
			processResponse(result, userName);

		}

	}

	/**
	 * Ignores broadcasts that have no "guid" or whose guid differs from the id GCMRegistrar has
	 * stored. Otherwise it starts a UserLogin task with the credentials read at click time. Each
	 * matching broadcast starts a new task and replaces the userLogin reference.
	 */
	private class LoginReceiveGUID extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String appGuid = intent.getStringExtra("guid");
			if (appGuid == null || !appGuid.equals(GCMRegistrar.getRegistrationId(context))) {
				return;
			}
			System.out.println("register app guid" + appGuid + ":" + userName);
			String[] credentials = new String[3];
			credentials[0] = userName;
			credentials[1] = passWord;
			credentials[2] = appGuid;
			userLogin = new UserLogin();
			userLogin.execute(credentials);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// Once a login has succeeded, isLogging keeps the connection up while the app moves to the
		// wallet fetch and the user page.
		if (connectInternet && !isLogging) {
			new InternetClass().disconnectInternetForce(context);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	/**
	 * The receiver is registered before the service starts, and the action name goes to the
	 * service in the intent, so the service's balance broadcast has a listener.
	 */
	private void fetchWalletAmount() {
		IntentFilter intentFilter = new IntentFilter(GOT_WALLET_BALANCE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		gotWalletBalanceReceiver = new GotWalletBalance();
		registerReceiver(gotWalletBalanceReceiver, intentFilter);
		Intent intent = new Intent(context, FetchWalletAmount.class);
		intent.putExtra("userNumber", userName);
		intent.putExtra("broadcast_string", GOT_WALLET_BALANCE_ACTION);
		startService(intent);
	}

	/**
	 * Continues only after a balance broadcast. CLEAR_TASK with NEW_TASK makes UserPage the root
	 * of a fresh task. finish() only marks this activity to close, so the lines after it still
	 * run.
	 */
	private void checkAndFinishActivity() {
		System.out.println("inside check and finish acivity");
		if (isGotWalletBalance) {
			finish();
			Intent intent = new Intent(context, UserPage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("userName", userName);
			intent.putExtra("memberType", memberType);
			intent.putExtra("connect_internet", connectInternet);
			intent.putExtra("balance", balance);
			startActivity(intent);
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
		}
	}

	/**
	 * Stores the "balance" extra, which is null if the service sent none, and passes it on to
	 * UserPage as it is.
	 */
	private class GotWalletBalance extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("balance retrieved");
			balance = intent.getStringExtra("balance");
			isGotWalletBalance = true;
			checkAndFinishActivity();
		}
	}

	/**
	 * Ticks at once and then every 1000 ms on the Timer's own thread. Each tick posts its work to
	 * the UI thread.
	 */
	private void startLoginAnimation() {
		loginAnimationTImer = new Timer();
		loginAnimationTImer.schedule(this.new changeImageViewAnimation(), 0, 1000);
	}

	/**
	 * A Timer cannot be reused once cancelled, which is why startLoginAnimation creates a new one.
	 * cancel throws if the timer was never created, and that exception is caught.
	 */
	private void stopLoginAnimation() {
		currentAnimationImageView = 0;
		try {
			loginAnimationTImer.cancel();
			loginAnimationTImer.purge();
		} catch (Exception e) {
		}
	}

	/**
	 * Stops any earlier timer and resets the index to 0 before collecting the 13 views, so a
	 * restarted animation begins again from the first letter.
	 */
	private void startSingingAnimation(View view) {
		stopSigningAnimation();
		animationTextViews.clear();
		currentSinginAnimation = 0;
		animationTextViews.add((TextView) view.findViewById(R.id.s));
		animationTextViews.add((TextView) view.findViewById(R.id.i));
		animationTextViews.add((TextView) view.findViewById(R.id.g));
		animationTextViews.add((TextView) view.findViewById(R.id.n));
		animationTextViews.add((TextView) view.findViewById(R.id.i2));
		animationTextViews.add((TextView) view.findViewById(R.id.n2));
		animationTextViews.add((TextView) view.findViewById(R.id.g2));
		animationTextViews.add((TextView) view.findViewById(R.id.i3));
		animationTextViews.add((TextView) view.findViewById(R.id.n3));
		animationTextViews.add((TextView) view.findViewById(R.id.dot1));
		animationTextViews.add((TextView) view.findViewById(R.id.dot2));
		animationTextViews.add((TextView) view.findViewById(R.id.dot3));
		animationTextViews.add((TextView) view.findViewById(R.id.dot4));
		siginAnimationTimer = new Timer();
		siginAnimationTimer.schedule(this.new SigningAnimation(), 0, singinAnimationTimerTime);
	}

	private void stopSigningAnimation() {
		System.out.println("inside on stop signin animation");
		try {
			siginAnimationTimer.cancel();
			siginAnimationTimer.purge();
		} catch (Exception e) {

		}
	}

	/**
	 * Reveals one view per tick: letters get a blink animation and dots a slide-down animation.
	 * Once every view has been shown, the dots are hidden and shown again while the letters stay
	 * visible.
	 */
	private class SigningAnimation extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// once every letter is shown, hide the trailing dots and start them again
					if (currentSinginAnimation == animationTextViews.size()) {
						// Trace with 13 views: when the index reaches 13, decreaseTo is 9, the
						// loop hides views 12, 11, 10 and 9 and leaves the index at 9, so the
						// first dot shows next.
						int decreaseTo = animationTextViews.size() - 4;
						while (currentSinginAnimation > decreaseTo) {
							currentSinginAnimation -= 1;
							animationTextViews.get(currentSinginAnimation).setVisibility(View.GONE);
						}
					}
					TextView textView = animationTextViews.get(currentSinginAnimation);
					textView.setVisibility(View.VISIBLE);
					// Views whose text equals "." count as dots; all other views count as letters.
					if (textView.getText().equals(".")) {
						singinAnimationTimerTime = 500;
						dotAnimation(textView);
					} else {
						textAnimation(textView);
					}
					currentSinginAnimation += 1;
				}
			});
		}

	}

	private void textAnimation(TextView textView) {
		textView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink_ones));
	}

	private void dotAnimation(TextView textView) {
		textView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_anim));
	}

	/**
	 * Moves a single red dot across the four views. Trace: index 0 turns view 0 red; index 1 turns
	 * view 0 black and view 1 red; at index 4, view 3 turns black, the index wraps to 0 and view 0
	 * turns red again, so one cycle takes four seconds.
	 */
	private class changeImageViewAnimation extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentAnimationImageView != 0) {
						int previousImageViewPosition = currentAnimationImageView - 1;
						ImageView redImage = animationImages.get(previousImageViewPosition);
						redImage.setImageResource(R.drawable.black_dot);
					}
					if (currentAnimationImageView == 4) {
						currentAnimationImageView = 0;
					}
					ImageView redImage = animationImages.get(currentAnimationImageView);
					redImage.setImageResource(R.drawable.red_dot);
					currentAnimationImageView += 1;
				}
			});
		}

	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is null or not
	 * registered. Catching it lets this run on every teardown path, including more than once.
	 */
	private void unRegisterGuidReceiver() {
		try {
			unregisterReceiver(loginReceiveGUID);
		} catch (Exception e) {

		}
	}

	private void unregisterFetchWalletReceiver() {
		try {
			unregisterReceiver(gotWalletBalanceReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds {"entityId":customerId,"appGuid":appGUId} and logs it before returning the text.
	 */
	private String getUpdateGUIDJSONString(String customerId, String appGUId) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("entityId", customerId);
		obj.put("appGuid", appGUId);
		String json = obj.toString();
		System.out.println("generated json is:" + json);
		return json;
	}

	/**
	 * Asks ConnectionDetector whether the device can currently reach the network; a false result
	 * shows the no-internet dialog instead of starting login.
	 */
	private boolean isInternet() {
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		return connectionDetector.isConnectingToInternet();
	}

	private void displayNoInternetError() {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.no_internet_error));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();

			}
		});
		customDialog.show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer; Android allows this only
	 * when the app holds the CALL_PHONE permission.
	 */
	private void setCallCustomerCareNumberListeners() {
		TextView customerCareNumberTextView = (TextView) findViewById(R.id.cc_number);
		customerCareNumberTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callit = new Intent(Intent.ACTION_CALL);
				callit.setData(Uri.parse("tel:" + getString(R.string.zing_cc_number)));
				startActivity(callit);
			}
		});
	}
}
