/*
 * Runs the OTP step of a nearby-deal purchase: it takes the buyer's number, transaction id, amount
 * and wallet balance from the launching intent, watches incoming SMS to auto-fill the OTP, and on
 * submit hands the OTP to the SubmitDealsNearerOTP service. Each service reply comes back as a
 * broadcast on an action string that the activity passes in the request and registers a receiver
 * for just before starting the service. A successful submit opens UserPage with the recomputed
 * balance. A status code of "2" starts a 90-second countdown, after which the RequeryDealsNearer
 * service is asked for the final result. Any other failure shows a dialog that closes the screen.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.UserPage;
import com.lanlaria.zingclubfreeapp.models.InternetClass;
import com.lanlaria.zingclubfreeapp.service.StoreSignUpInZing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DisplayDealsNearerOTPPage extends Activity {

	private EditText otpEditText;
	private TextView phoneNumberText;
	private Button submitButton, resendButton;
	/**
	 * userName holds the mobile number from the "userNumber" extra; it is displayed, sent with the
	 * OTP, posted by resend and forwarded to UserPage.
	 */
	private String userName, mobileIpAddress, balance;
	private String amount, memberType;
	private ReadOTPReceiver readOTPReceiver;
	private ProgressDialog dealsOnlineDialog, requeryTransactionBusyDialog;
	/**
	 * connectInternet comes from the "connect_internet" extra. isLogging becomes true only in
	 * FetchMemberTypeReceiver, and while it is false onPause forces the internet connection off.
	 */
	private boolean connectInternet = false, isLogging = false;
	/**
	 * These action strings are sent to the services as extras so that each service broadcasts its
	 * reply on the same action that the matching receiver filters on, together with
	 * CATEGORY_DEFAULT.
	 */
	final String FETCH_INTENT_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplayDealsNearerOTPPage.FetchMemberTypeReceiver";
	final String DEALS_NEARER_OTP_SUBMIT_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplayDealsNearerOTPPage.OTPSubmitReceiver";
	final String REQUERY_DEALS_NEARER_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplayDealsNearerOTPPage.DealsOnlineRequeryReceiver";
	private DealsNearerRequeryReceiver dealsNearerRequeryReceiver;
	private FetchMemberTypeReceiver fetchMemberTypeReceiver;
	private OTPSubmitReceiver otpSubmitReceiver;
	private String txnId;
	/**
	 * Timer that drives the one-second requery countdown; it is cancelled when the countdown
	 * reaches zero and again in onDestroy.
	 */
	private Timer reQueryHandler;
	private Dialog reQueryAlertCustomDialog;
	private TextView reQueryTimerTextView;
	/**
	 * Countdown in seconds before the requery starts; each timer tick lowers it by one, and the
	 * requery fires when it equals 0.
	 */
	private int requeryTImer = 90;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_verification);
		context = this;
		// The OTP hint dialog is independent of the layout lookups below, so it can be shown
		// before they run.
		this.displayOTPAlert();
		this.connectInternet = this.getIntent().getBooleanExtra(
				"connect_internet", false);
		// The long toast asks the user to keep the screen open, because onPause disconnects the
		// internet in this mode.
		if (this.connectInternet)
			Toast.makeText(context, "Please don't close screen , OTP will be generated automatically", Toast.LENGTH_LONG)
					.show();
		this.phoneNumberText = (TextView) this.findViewById(R.id.phonenumber);
		this.otpEditText = (EditText) this.findViewById(R.id.otp);

		this.resendButton = (Button) this.findViewById(R.id.resend);
		this.submitButton = (Button) this.findViewById(R.id.submit);
		Intent intent = getIntent();
		// Missing extras leave the fields null; later code passes them on to services and intents
		// without checking them.
		try {
			this.userName = intent.getStringExtra("userNumber");
			this.memberType = intent.getStringExtra("mType");
			this.txnId = intent.getStringExtra("dealstxnId");
			this.amount = intent.getStringExtra("amount");
			this.mobileIpAddress = intent.getStringExtra("ipAddress");
			this.balance = intent.getStringExtra("walletBalance");
		} catch (Exception e) {
		}
		System.out.println("user name" + this.userName);
		// The number is shown only when it was supplied, so the layout's default text stays
		// otherwise.
		if (this.userName != null)
			this.phoneNumberText.setText(this.userName);
		// The SMS listener stays registered for the activity's lifetime, until onDestroy or until
		// the submit busy dialog is cancelled.
		this.registerReceiverToReadOTP();

		// The typed text is sent as it is, whether the user typed it or the SMS reader filled it
		// in.
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String enterdOtp = DisplayDealsNearerOTPPage.this.otpEditText
						.getText().toString();
				DisplayDealsNearerOTPPage.this.otpReceiver(
						DisplayDealsNearerOTPPage.this.userName,
						DisplayDealsNearerOTPPage.this.txnId, enterdOtp,
						DisplayDealsNearerOTPPage.this.mobileIpAddress,
						DisplayDealsNearerOTPPage.this.amount);
			}
		});

		// Resend runs off the UI thread as an AsyncTask; its non-cancelable progress dialog blocks
		// further taps until the response arrives.
		this.resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out
						.println("resend Button click"
								+ DisplayDealsNearerOTPPage.this.userName);
				new VerificationResend()
						.execute(DisplayDealsNearerOTPPage.this.userName);
			}
		});

	}

	/**
	 * Drops any receiver left from an earlier submit so repeated taps keep only one registered.
	 * The new receiver is registered before startService so the service's reply cannot arrive
	 * unheard. The busy dialog is shown last.
	 */
	private void otpReceiver(String mobileNum, String txId, String otp,
			String ipAddress, String amt) {
		IntentFilter intentFilter = new IntentFilter(
				DisplayDealsNearerOTPPage.this.DEALS_NEARER_OTP_SUBMIT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		this.unRegisterOtpSubmitReceiver();
		otpSubmitReceiver = new OTPSubmitReceiver();
		registerReceiver(this.otpSubmitReceiver, intentFilter);
		Intent intent = new Intent(DisplayDealsNearerOTPPage.this.context,
				SubmitDealsNearerOTP.class);
		intent.putExtra("DEALS_NEARER_OTP_SUBMIT_ACTION",
				DisplayDealsNearerOTPPage.this.DEALS_NEARER_OTP_SUBMIT_ACTION);
		intent.putExtra("mobileNumber", mobileNum);
		intent.putExtra("txId", txId);
		intent.putExtra("otp", otp);
		intent.putExtra("ipAddress", ipAddress);
		intent.putExtra("amount", amt);
		startService(intent);
		this.setGIAPIBusyDialog();
	}

	/**
	 * Builds a non-cancelable, untitled dialog with its OK button hidden, so the user can only
	 * wait until the countdown ends; the timer then updates the text view stored in the field.
	 */
	private void showRequeryAlert(String number, String reqTxId, String amt) {
		reQueryAlertCustomDialog = new Dialog(DisplayDealsNearerOTPPage.this.context);
		this.reQueryAlertCustomDialog.requestWindowFeature(1);
		this.reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
		this.reQueryAlertCustomDialog.setCancelable(false);
		this.reQueryTimerTextView = (TextView) this.reQueryAlertCustomDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) this.reQueryAlertCustomDialog
				.findViewById(R.id.ok);
		okButton.setVisibility(View.GONE);
		this.reQueryTimerTextView
				.setText("Re-trying your Mobile Recharge please wait..."
						+ this.requeryTImer);
		this.reQueryAlertCustomDialog.show();
		this.setTimer(number, reqTxId, amt);
	}

	/**
	 * The Handler is created on the calling thread, which is the main thread because the receiver
	 * callback calls this. Ticks from the Timer thread are posted through it so the text view is
	 * updated on the UI thread. The first tick runs at once, so with the counter at 90 the text
	 * shows 89 immediately, and the 90th tick, about 89 seconds later, reaches 0.
	 */
	private void setTimer(final String userMobNumber, final String reqTId,
			final String amount) {
		this.reQueryHandler = new Timer();
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {

					public void run() {
						try {
							--DisplayDealsNearerOTPPage.this.requeryTImer;
							DisplayDealsNearerOTPPage.this.reQueryTimerTextView
									.setText("Re-trying your Mobile Recharge please wait..."
											+ DisplayDealsNearerOTPPage.this.requeryTImer
											+ " seconds");
							// The timer is cancelled and purged before the requery starts so no
							// further ticks run. The dialog is dismissed so the requery busy
							// dialog replaces it.
							if (DisplayDealsNearerOTPPage.this.requeryTImer == 0) {
								DisplayDealsNearerOTPPage.this.reQueryHandler
										.cancel();
								DisplayDealsNearerOTPPage.this.reQueryHandler
										.purge();
								DisplayDealsNearerOTPPage.this.reQueryAlertCustomDialog
										.dismiss();
								DisplayDealsNearerOTPPage.this
										.reQueryTransaction(userMobNumber,
												reqTId, amount);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// execute every second
		this.reQueryHandler.schedule(doAsynchronousTask, 0, 1000);
	}

	/**
	 * Shows the busy dialog, then registers the reply receiver before starting the
	 * RequeryDealsNearer service with the number, transaction id, amount and reply action.
	 */
	private void reQueryTransaction(String userNumb, String requeryTxId,
			String amount) {
		this.setReQueryTransactionBusyDialog();
		IntentFilter intentFilter = new IntentFilter(
				DisplayDealsNearerOTPPage.this.REQUERY_DEALS_NEARER_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		this.dealsNearerRequeryReceiver = new DealsNearerRequeryReceiver();
		registerReceiver(this.dealsNearerRequeryReceiver, intentFilter);
		Intent intent = new Intent(DisplayDealsNearerOTPPage.this.context,
				RequeryDealsNearer.class);
		intent.putExtra("userMobileNumber", userNumb);
		intent.putExtra("rqId", requeryTxId);
		intent.putExtra("amt", amount);
		intent.putExtra("REQUERY_DEALS_NEARER_ACTION",
				DisplayDealsNearerOTPPage.this.REQUERY_DEALS_NEARER_ACTION);
		startService(intent);
	}

	/**
	 * A ProgressDialog is cancelable by default, so pressing back triggers the listener, which
	 * broadcasts a stop request to the requery service's listener action.
	 */
	private void setReQueryTransactionBusyDialog() {
		this.requeryTransactionBusyDialog = new ProgressDialog(
				DisplayDealsNearerOTPPage.this.context);
		this.requeryTransactionBusyDialog
				.setMessage("Requerying the deal...");
		this.requeryTransactionBusyDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Intent intent = new Intent(
								"com.lanlaria.zingclubfreeapp.home.deals_nearer.RequeryDealsNearer.StopServiceListener");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						DisplayDealsNearerOTPPage.this.sendBroadcast(intent);
					}
				});
		this.requeryTransactionBusyDialog.show();
	}

	/**
	 * Informational alert whose OK button only dismisses it; the requery receiver uses it on
	 * failure, so the activity stays open.
	 */
	private void displayAlert(String msg) {
		final Dialog customDialog = new Dialog(DisplayDealsNearerOTPPage.this.context);
		customDialog.requestWindowFeature(1);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("OK");
		dialogTextView.setText(msg);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();

	}

	/**
	 * unregisterReceiver throws when the receiver is not registered, such as after it already
	 * unregistered itself; that exception is swallowed here and in the other unregister helpers.
	 */
	private void unRegisterRequeryBroadCastReceiver() {
		try {
			unregisterReceiver(this.dealsNearerRequeryReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Result dialog whose OK button also finishes the activity when isCloseActivity is true; the
	 * submit-failure path passes true.
	 */
	private void rechargeDialogBox(String dialogMsg, boolean isCloseActivity) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(1);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView DialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		DialogTextView.setText(dialogMsg);
		// Copied into a final local so the anonymous click listener can read it.
		final boolean tisCloseActivity = isCloseActivity;
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
				if (tisCloseActivity)
					finish();
			}
		});

		customDialog.show();
	}

	/**
	 * Busy dialog for the submit request. Cancelling it stops SMS auto-fill and broadcasts a stop
	 * request to the submit service's listener action. Setting the listener after show still takes
	 * effect for a later cancel.
	 */
	private void setGIAPIBusyDialog() {
		this.dealsOnlineDialog = new ProgressDialog(
				DisplayDealsNearerOTPPage.this.context);
		this.dealsOnlineDialog
				.setMessage("verifying amount, please wait...");
		this.dealsOnlineDialog.show();
		this.dealsOnlineDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						unRegisterReadOTPReceiver();
						Intent intent = new Intent(
								"com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsNearerOTP.StopServiceListener");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						DisplayDealsNearerOTPPage.this.sendBroadcast(intent);
					}
				});

	}

	private void unRegisterReadOTPReceiver() {
		try {
			unregisterReceiver(this.readOTPReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Listens for the platform's SMS_RECEIVED broadcast; Android delivers it only when the app
	 * holds the SMS-receive permission.
	 */
	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
		this.readOTPReceiver = new ReadOTPReceiver();
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(this.readOTPReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipped once member-type fetching has succeeded, so the connection stays up while the
		// flow moves on to UserPage.
		if (this.connectInternet && !this.isLogging) {
			InternetClass internetObject = new InternetClass();
			internetObject.disconnectInternetForce(context);
		}
	}

	/**
	 * Treats any text that Double.parseDouble accepts as a number, such as "4821" or "12.5"; a
	 * NumberFormatException gives false.
	 */
	private boolean isNumeric(String str) {
		boolean isNum = false;
		try {
			double num = Double.parseDouble(str);
			isNum = true;
		} catch (NumberFormatException e) {
			isNum = false;
		}
		return isNum;
	}

	/**
	 * The OTP parsers run on worker threads, so the EditText is updated through runOnUiThread.
	 */
	private void setOTPText(final String otpText) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DisplayDealsNearerOTPPage.this.otpEditText.setText(otpText);
			}
		});

	}

	private void displayOTPAlert() {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(1);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.otp_alert));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();

	}

	private void displayToast(String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unlike the other dialogs, this one keeps its title bar, showing "Verification Failed" above
	 * the message. Only the resend result check uses it.
	 */
	private void failedRegistration(String responseError) {

		final Dialog customDialog = new Dialog(this);
		customDialog.setTitle("Verification Failed");
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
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
	 * Releases the member-type receiver when the activity stops; if it was never registered, the
	 * exception is ignored.
	 */
	public void onStop() {
		super.onStop();
		try {
			this.unregisterReceiver(this.fetchMemberTypeReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Saves the session (number and customer id) in the login preferences file with a synchronous
	 * commit, then starts the member-type fetch.
	 */
	private void registrationSuccess(String customerId) {
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name), 2);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getString(R.string.user_session_name), this.userName);
		editor.putString(getString(R.string.user_name), this.userName);
		editor.putString(getString(R.string.customer_id), customerId);
		editor.commit();
		this.fetchMemberTypeReceiver(customerId);
	}

	/**
	 * Registers the reply receiver first, then starts StoreSignUpInZing with the reply action, the
	 * number and the customer id; the reply arrives in FetchMemberTypeReceiver.
	 */
	private void fetchMemberTypeReceiver(String customerId) {
		IntentFilter intentFilter = new IntentFilter(
				DisplayDealsNearerOTPPage.this.FETCH_INTENT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		this.fetchMemberTypeReceiver = new FetchMemberTypeReceiver();
		registerReceiver(this.fetchMemberTypeReceiver, intentFilter);
		Intent fetchMemTypeIntent = new Intent(
				DisplayDealsNearerOTPPage.this.context, StoreSignUpInZing.class);
		fetchMemTypeIntent.putExtra("fetch_intent_action",
				DisplayDealsNearerOTPPage.this.FETCH_INTENT_ACTION);
		fetchMemTypeIntent.putExtra("mobileNumber", this.userName);
		fetchMemTypeIntent.putExtra("customerId", customerId);
		startService(fetchMemTypeIntent);
	}

	// returns the wallet balance minus the amount
	private String updatedBalance(String amount, String walletBalance) {
		// Unparseable or null inputs count as 0.0. For example, amount "150" and balance "500"
		// give "350.0", a null amount leaves "500.0", and amount "100" with balance "50" gives
		// "-50.0", because both branches return the same difference.
		double amountInDouble = 0.0;
		try {
			amountInDouble = Double.parseDouble(amount);
		} catch (Exception e) {
		}
		double walletBalanceDouble = 0.0;
		try {
			walletBalanceDouble = Double.parseDouble(walletBalance);
		} catch (Exception e) {
		}
		if (walletBalanceDouble > amountInDouble)
			return String.valueOf(walletBalanceDouble - amountInDouble);
		else
			return String.valueOf(walletBalanceDouble - amountInDouble);
	}

	/**
	 * Stores the received member type in the login preferences, even when it is null, and sets
	 * isLogging so onPause no longer disconnects. It moves on to UserPage and closes this screen
	 * only when a member type was received.
	 */
	public class FetchMemberTypeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {
			String memberType = intent.getStringExtra("memType");
			SharedPreferences sp = DisplayDealsNearerOTPPage.this
					.getSharedPreferences(DisplayDealsNearerOTPPage.this
							.getString(R.string.login_session_file_name), 2);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(DisplayDealsNearerOTPPage.this
					.getString(R.string.member_type), memberType);
			editor.commit();
			DisplayDealsNearerOTPPage.this.isLogging = true;
			if (memberType != null) {
				Intent userPageIntent = new Intent(
						DisplayDealsNearerOTPPage.this.context, UserPage.class);
				userPageIntent.putExtra("userName",
						DisplayDealsNearerOTPPage.this.userName);
				userPageIntent.putExtra("isFirstTime", true);
				userPageIntent.putExtra("memberType", memberType);
				userPageIntent.putExtra("connect_internet",
						DisplayDealsNearerOTPPage.this.connectInternet);
				DisplayDealsNearerOTPPage.this.startActivity(userPageIntent);
				DisplayDealsNearerOTPPage.this.finish();
			}
		}

	}

	/**
	 * Rebuilds each PDU into an SmsMessage and joins their bodies, so a multi-part SMS is read as
	 * one text; the sender is taken from the first part. The sender and required wording are
	 * compared with two pairs of string resources, and each pair selects its own parser thread.
	 */
	private class ReadOTPReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				final SmsMessage[] smsMsg = new SmsMessage[pdus.length];

				for (int i = 0; i < smsMsg.length; i++) {
					smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

				}
				String sendnum = smsMsg[0].getDisplayOriginatingAddress()
						.toString();
				StringBuilder msgBuilder = new StringBuilder();
				for (SmsMessage part : smsMsg) {
					msgBuilder.append(part.getMessageBody());
				}
				String msgbody = msgBuilder.toString();
				// The sender match is a substring test, and the wording match ignores case because
				// both sides are lowercased.
				if (sendnum
						.contains(DisplayDealsNearerOTPPage.this
								.getString(R.string.otp_number))) {
					if (msgbody
							.toLowerCase()
							.contains(
									DisplayDealsNearerOTPPage.this.getString(
											R.string.otp_text).toLowerCase())) {
						System.out.println("otp tesxt");
						ReadOTPTextThread readOTPTextThread = new ReadOTPTextThread(
								msgbody);
						Thread thread = new Thread(readOTPTextThread);
						thread.start();
					} else {
						System.out.println("not an otp text");
					}
				} else if (sendnum
						.contains(DisplayDealsNearerOTPPage.this
								.getString(R.string.otp_number1))) {
					if (msgbody
							.toLowerCase()
							.contains(
									DisplayDealsNearerOTPPage.this.getString(
											R.string.otp_text1).toLowerCase())) {
						System.out.println("otp tesxt");
						ReadOTPTextThread1 readOTPTextThread = new ReadOTPTextThread1(
								msgbody);
						Thread thread = new Thread(readOTPTextThread);
						thread.start();
					} else {
						System.out.println("not an otp text");
					}
				} else
					System.out
							.println("number:"
									+ sendnum
									+ ",string number:"
									+ DisplayDealsNearerOTPPage.this
											.getString(R.string.otp_number));
			}
		}

	}

	/**
	 * Keeps only the text before the first '.', splits it on single spaces and scans the words
	 * from the last one back, filling in the first numeric word. For example, "Your OTP is 4821.
	 * Valid for 5 min" is cut to "Your OTP is 4821", which yields "4821". Any exception is only
	 * printed.
	 */
	private class ReadOTPTextThread extends Thread {

		private String msg;

		public ReadOTPTextThread(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				String otpPart = this.msg.split("\\.")[0].trim();
				String[] otpParts = otpPart.split(" ");
				// Scanning from the end picks the number closest to the cut point, not an earlier
				// number in the sentence.
				top: for (int i = otpParts.length - 1; i >= 0; i--) {
					String otpNumber = otpParts[i].trim();
					if (DisplayDealsNearerOTPPage.this.isNumeric(otpNumber)) {
						DisplayDealsNearerOTPPage.this.setOTPText(otpNumber);
						break top;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same backward scan over the whole message without the cut at the first '.', so the last
	 * numeric word in the message is used. For example, "Code 4821 for your deal" scans "deal",
	 * "your" and "for" before settling on "4821".
	 */
	private class ReadOTPTextThread1 extends Thread {

		private String msg;

		public ReadOTPTextThread1(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				String[] otpParts = this.msg.split(" ");
				top: for (int i = otpParts.length - 1; i >= 0; i--) {
					String otpNumber = otpParts[i].trim();
					if (DisplayDealsNearerOTPPage.this.isNumeric(otpNumber)) {
						DisplayDealsNearerOTPPage.this.setOTPText(otpNumber);
						break top;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the stored userName (not params[0], which is only logged) as user_mobileno to the
	 * resend endpoint, and returns the trimmed response text or a fixed error message.
	 */
	private class VerificationResend extends AsyncTask<String, Void, String> { 
  
        private ProgressDialog signUpDialog; 
        private String mobileNum; 
       
        @Override 
        protected void onPreExecute() { 
               signUpDialog =new ProgressDialog(DisplayDealsNearerOTPPage.this.context); 
               signUpDialog.setTitle( "OTP Resending..."); 
               signUpDialog.setMessage( "Resending..."); 
               signUpDialog.setCancelable( false); 
               signUpDialog.show(); 

        } 
 
        @Override 
        protected String doInBackground( String... params) {   

              InputStream is = null;   

              // Endpoint that regenerates the OTP for this deal flow; it replies with JSON
              // carrying STATUSCODE and STATUS.
              String loginUrl = "https://app-server.example/icashcard/buy_near_deals_get_resend_otp.php"; 
              mobileNum = params[0]; 
              System.out.println( "mobile number for resent otp" + mobileNum); 
               try { 

                        HttpClient httpclient = new DefaultHttpClient();   

                        HttpPost httppost = new HttpPost(loginUrl);   
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 6); 
                        nameValuePairs.add( new BasicNameValuePair( "user_mobileno", DisplayDealsNearerOTPPage.this.userName)); 

                        httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs)); 
                        HttpResponse response = httpclient.execute(httppost);   

                        HttpEntity entity = response.getEntity();   

                        is = entity.getContent();   
  

                } catch (Exception e) {   
                       Log.e( "log_tag", "Error in http connection "+e.toString());   

                } 
               // When the connection failed, is is still null and building the reader throws. The
               // catch below then substitutes the fixed message, which later fails JSON parsing
               // and is shown as the failure reason.
               String result; 
               try {   

                        // Reads the body as ISO-8859-1 line by line and appends a newline after
                        // each line; the trailing newline is removed by trim on return.
                        BufferedReader reader = new BufferedReader( new InputStreamReader(is, "iso-8859-1"), 8);   

                        StringBuilder sb = new StringBuilder(); 

                       String line = null; 

                       while ((line = reader.readLine()) != null) { 
                              sb.append(line + "\n");
                              System.out.println( "response line:" + line); 

                       } 

                     is.close(); 

                      result = sb.toString();   
                      System.out.println( "result has been generated otp:" + result); 
               } catch (Exception e) {   
                      Log.e( "log_tag", "Error converting result "+e.toString());   
                      result = "Unable to get the response from server"; 
                      try { if (is != null) is.close(); } catch (Exception ignored) { }

               } 

                return result.trim();

        } 
 
        @Override 
        protected void onPostExecute( String result) { 
               if (signUpDialog!= null) 
                     signUpDialog.dismiss(); 
               checkResentStatus(result); 

        } 

        /**
         * A STATUSCODE of "0" means the OTP was sent and shows a toast; any other code shows the
         * STATUS text. A missing STATUSCODE, or a body that is not JSON, shows the raw response
         * instead.
         */
        private void checkResentStatus( String result) { 
               System.out.println( "response:" + result + "::"); 
               if (result!= null) { 
                     try { 
                            JSONObject jsonObject= new JSONObject(result);   
                             if (jsonObject.has( "STATUSCODE")) { 
                                     if (jsonObject.getString( "STATUSCODE").equals( "0")) { 
                                            displayToast( "OTP has been sent successfully"); 
                                     } else { 
                                            String reason = jsonObject.getString( "STATUS"); 
                                            failedRegistration(reason); 
                                             System.out.println( "status code something else"); 
                                     } 

                             } else 
                                     failedRegistration(result); 
  
                     } catch (Exception e) { 
                            failedRegistration(result); 
                     } 

               } else 
                     failedRegistration(result); 
 
        } 
  } 

	/**
	 * Closes the requery busy dialog and unregisters itself first, so one reply is handled only
	 * once. A missing "flag" counts as success.
	 */
	private class DealsNearerRequeryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DisplayDealsNearerOTPPage.this.requeryTransactionBusyDialog != null)
				if (DisplayDealsNearerOTPPage.this.requeryTransactionBusyDialog
						.isShowing())
					DisplayDealsNearerOTPPage.this.requeryTransactionBusyDialog
							.dismiss();
			DisplayDealsNearerOTPPage.this.unRegisterRequeryBroadCastReceiver();
			boolean flag = intent.getBooleanExtra("flag", true);
			// On success, CLEAR_TASK with NEW_TASK makes UserPage the only activity in a fresh
			// task, carrying the locally reduced balance. On failure, the server's response is
			// shown and the screen stays open.
			if (flag) {
				String toastMsg = intent.getStringExtra("response");
				Toast.makeText(context, "You will get your code soon...",
						Toast.LENGTH_SHORT).show();
				Intent finalIntent = new Intent(context, UserPage.class);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finalIntent.putExtra("userName",
						DisplayDealsNearerOTPPage.this.userName);
				finalIntent.putExtra("memberType",
						DisplayDealsNearerOTPPage.this.memberType);
				String updatedBalance = DisplayDealsNearerOTPPage.this
						.updatedBalance(DisplayDealsNearerOTPPage.this.amount,
								DisplayDealsNearerOTPPage.this.balance);
				finalIntent.putExtra("balance", updatedBalance);
				DisplayDealsNearerOTPPage.this.startActivity(finalIntent);
				DisplayDealsNearerOTPPage.this.finish();
			} else {
				DisplayDealsNearerOTPPage.this.displayAlert(intent
						.getStringExtra("response"));
			}

		}

	}

	/**
	 * Unregisters itself, then takes one of three paths: on success ("flag" true or missing) it
	 * opens UserPage as a new cleared task. When statusCode is "2" it closes the busy dialog and
	 * starts the requery countdown with the stored number, transaction id and amount. Otherwise it
	 * shows the status text in a dialog that finishes the activity.
	 */
	public class OTPSubmitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("Receiver otp submit");
			String status = intent.getStringExtra("status");
			String code = intent.getStringExtra("statusCode");
			DisplayDealsNearerOTPPage.this.unRegisterOtpSubmitReceiver();
			boolean flag = intent.getBooleanExtra("flag", true);
			if (flag) {
				Toast.makeText(context, "You will get your code soon...",
						Toast.LENGTH_SHORT).show();
				Intent finalIntent = new Intent(context, UserPage.class);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finalIntent.putExtra("userName",
						DisplayDealsNearerOTPPage.this.userName);
				finalIntent.putExtra("memberType",
						DisplayDealsNearerOTPPage.this.memberType);
				String updatedBalance = DisplayDealsNearerOTPPage.this
						.updatedBalance(DisplayDealsNearerOTPPage.this.amount,
								DisplayDealsNearerOTPPage.this.balance);
				finalIntent.putExtra("balance", updatedBalance);
				DisplayDealsNearerOTPPage.this.startActivity(finalIntent);
				DisplayDealsNearerOTPPage.this.finish();
			} else if ("2".equals(code)) {
				if (DisplayDealsNearerOTPPage.this.dealsOnlineDialog != null
						&& DisplayDealsNearerOTPPage.this.dealsOnlineDialog.isShowing())
					DisplayDealsNearerOTPPage.this.dealsOnlineDialog.dismiss();
				DisplayDealsNearerOTPPage.this.showRequeryAlert(
						DisplayDealsNearerOTPPage.this.userName,
						DisplayDealsNearerOTPPage.this.txnId,
						DisplayDealsNearerOTPPage.this.amount);
			} else {
				if (DisplayDealsNearerOTPPage.this.dealsOnlineDialog != null)
					if (DisplayDealsNearerOTPPage.this.dealsOnlineDialog
							.isShowing())
						DisplayDealsNearerOTPPage.this.dealsOnlineDialog
								.dismiss();
				// The status extra is read again; this dialog's OK closes the screen, so the user
				// must start the purchase over.
				status = intent.getStringExtra("status");
				boolean flag1 = true;
				DisplayDealsNearerOTPPage.this.rechargeDialogBox(status, flag1);
			}

		}

	}

	private void unRegisterOtpSubmitReceiver() {
		try {
			unregisterReceiver(this.otpSubmitReceiver);
		} catch (Exception e) {
		}

	}

	/**
	 * Releases the three receivers that can still be registered here and stops the countdown timer
	 * so it no longer posts updates to a destroyed activity; the member-type receiver is handled
	 * in onStop.
	 */
	public void onDestroy() {
		super.onDestroy();
		this.unRegisterReadOTPReceiver();
		this.unRegisterOtpSubmitReceiver();
		this.unRegisterRequeryBroadCastReceiver();
		if (this.reQueryHandler != null)
			this.reQueryHandler.cancel();
	}
}
