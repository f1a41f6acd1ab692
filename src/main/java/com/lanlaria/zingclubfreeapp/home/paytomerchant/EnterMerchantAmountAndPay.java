/*
 * Lets a user pay a merchant from the wallet in two service-backed steps: first request an OTP for
 * the chosen amount and merchant, then submit that OTP to transfer the amount. Each step registers
 * a one-shot receiver for a private action, starts a service with that action as "intentAction",
 * and shows a busy dialog. The receiver unregisters itself, dismisses the dialog, then opens the
 * next screen or an alert. The integer part of the wallet balance, kept in walletAmount and
 * refreshed by wallet-update broadcasts, caps the amount. An SMS receiver lives for the whole
 * activity and fills the OTP field, and onDestroy unregisters every receiver.
 */
package com.lanlaria.zingclubfreeapp.home.paytomerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.GenerateOTPForPayToMerchant;
import com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.ResentOTPInPayToMerchant;
import com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.TransferAmountToMerchant;

public class EnterMerchantAmountAndPay extends Activity {

	private String balance;
	private Context context;
	private TextView walletAmountTextView;
	private EditText amountEditText, otpEditText;
	private EditText merchantIdEditText;
	private ProgressDialog giApiReceiverBusyDialog;
	private ProgressDialog otpGeneratorBusyDialog, otpReGeneratorBusyDialog;
	/**
	 * Whole-currency part of the balance used for every limit check; it stays 0 when no balance
	 * could be parsed, which makes any positive amount fail the balance check.
	 */
	private int walletAmount = 0;
	/**
	 * Each action is sent to its service as "intentAction" and matched by the receiver registered
	 * just before that service starts, so replies come back to this activity only.
	 */
	private final String CALL_GI_ACTION = "com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay.GIAPIReceiver";
	private final String OTP_GENERATION_ACTION = "com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay.OTPGeneratedReceiver";
	private final String OTP_RESENT_ACTION = "com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay.ResentOTPReceiver";
	/**
	 * Amount text captured when Pay passes validation; the transfer step reuses it, so the OTP
	 * request and the transfer carry the same amount even if the field is edited in between.
	 */
	private String selectedAmount;
	/**
	 * Starts as the intent extra and is overwritten with the field text on Pay, which may then
	 * carry a "(name)" suffix that getMerchantId strips.
	 */
	private String merchantId;
	private String merchantName;
	private String transactionAmount;
	private Dialog otpCustomDialog;
	private GIAPIReceiver giapiReceiver;
	private OTPGeneratedReceiver otpGeneratedReceiver;
	private ResentOTPReceiver resentOTPReceiver;
	private ReadOTPReceiver readOTPReceiver;

	/**
	 * Public so other components can push a new balance; the receiver reads it from the
	 * "walletBalance" extra.
	 */
	public static final String WALLET_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay.walletUpdateReceiver";
	private WalletUpdate walletUpdateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_merchant_amount_and_pay);
		context = this;

		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, so absent values simply stay null here.
		try {

			balance = intent.getStringExtra("balance");
			merchantId = intent.getStringExtra("merchantId");
			merchantName = intent.getStringExtra("merchantName");
			transactionAmount = intent.getStringExtra("transactionAmount");

		} catch (Exception e) {
		}

		// Example: "250.75" gives walletAmount 250; a null balance throws inside getWalletAmount,
		// is caught, and leaves 0.
		getWalletAmount(balance);

		walletAmountTextView = (TextView) findViewById(R.id.wallet_amount);
		amountEditText = (EditText) findViewById(R.id.amount);
		merchantIdEditText = (EditText) findViewById(R.id.merchant_id);

		walletAmountTextView.setText(balance);
		// A preselected merchant is shown as "id(name)" and locked; merchantName null would
		// display as "id(null)".
		if (merchantId != null) {
			merchantIdEditText.setText(merchantId + "(" + merchantName + ")");
			merchantIdEditText.setEnabled(false);
			merchantIdEditText.setTextColor(Color.parseColor("#000000"));
			amountEditText.setFocusable(true);

			// Comparing with the empty string is just an emptiness check; case does not matter for
			// "".
			if (transactionAmount != null && !"".equalsIgnoreCase(transactionAmount)) {
				amountEditText.setText("" + transactionAmount);
			}

		}

		setAmountOncheckListener();

		setPayButtonListner();

		// Registered before any OTP is requested, so the autofill is already listening when the
		// OTP screen appears.
		registerReceiverToReadOTP();

		registerReceiverForWalletUpdates();
	}

	private void getWalletAmount(String balance) {
		try {
			// Takes the text before the first dot. If parsing fails, walletAmount keeps its
			// previous value instead of resetting, for example when a later update arrives as
			// "1,000.00".
			walletAmount = Integer.parseInt(balance.split("\\.")[0]);
		} catch (Exception e) {

		}
	}

	private void setAmountOncheckListener() {

		amountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or non-numeric text counts as 0. Example with walletAmount 250: typing
				// "3", "30", "300" alerts only at "300", and each further over-limit keystroke
				// opens another dialog.
				int enteredAmount = 0;
				try {
					enteredAmount = Integer.parseInt(String.valueOf(s));
				} catch (Exception e) {
				}

				if (enteredAmount > walletAmount) {

					displayAlert("Oops! You don't have sufficient balance.Please load Wallet.", false);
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
	 * isCloseActivity finishes the activity after OK; only the transfer result passes true.
	 */
	private void displayAlert(String msg, final boolean isCloseActivity) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("OK");
		dialogTextView.setText(msg);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (isCloseActivity) {
					finish();
				}

			}
		});
		customDialog.show();
	}

	private void setPayButtonListner() {
		Button payButton = (Button) findViewById(R.id.pay);

		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is checked before any field, so offline users see the network
				// dialog even with empty fields.
				if (isInternet()) {
					merchantId = merchantIdEditText.getText().toString();

					if (merchantId != null && merchantId.length() >= 1) {
					} else {
						displayToast("Please enter merchant id");
						return;
					}

					String amount = amountEditText.getText().toString();
					if (amount == null || amount.length() < 1) {

						displayToast("Please enter amount");
						return;
					}

					// Text that is not a plain int, such as "12.5" or a value beyond int range,
					// stays 0 and falls through to the "Please enter amount" toast.
					int enteredAmount = 0;
					try {
						enteredAmount = Integer.parseInt(amount);
					} catch (Exception e) {
					}
					if(enteredAmount>0){
						// Paying exactly the balance is allowed: 250 against walletAmount 250
						// proceeds to the OTP step.
						if (enteredAmount <= walletAmount) {
							selectedAmount = amount;
							generateOTP();
						} else {
	
							displayAlert("Oops! You don't have sufficient balance.Please load Wallet.", false);
	
						}
					}
					else{
						displayToast("Please enter amount");
						return;
					}
				} else {
					displayNoInternetError();
				}

			}
		});

	}

	private void displayToast(String toastMsg) {
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();

	}

	private void registerReceiverForWalletUpdates() {
		walletUpdateReceiver = new WalletUpdate();

		IntentFilter intentFilter = new IntentFilter(WALLET_UPDATE_ACTION);

		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		registerAppReceiver(walletUpdateReceiver, intentFilter);

	}

	/**
	 * From API 33, dynamically registered receivers must declare whether they are exported;
	 * RECEIVER_NOT_EXPORTED keeps these private actions from being delivered by other apps.
	 */
	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return context.registerReceiver(receiver, filter);
	}

	private class WalletUpdate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new text is shown and re-parsed, so later Pay checks use the updated limit.
			String balance = intent.getStringExtra("walletBalance");
			System.out.println("inside on receive of in PayToMerchant activity wallet update" + balance);

			walletAmountTextView.setText(balance);
			getWalletAmount(balance);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that is not registered throws, so each unregister is
			// wrapped to let cleanup continue.
			context.unregisterReceiver(walletUpdateReceiver);
			System.out.println("inside on Destory of PAy to mercahnt   activity");
		} catch (Exception e) {
		}
		unRegisterGIApiReceiver();
		unRegisterOTPGeneratorReceiver();
		unRegisterResentOTPReceiver();
		unRegisterReadOTPReceiver();

	}

	/**
	 * Example: "M123 (Shop)" becomes "M123"; text without "(" is only trimmed.
	 */
	private String getMerchantId(String merchantId) {
		if (merchantId.contains("(")) {
			return merchantId.split("\\(")[0].trim();
		} else {
			return merchantId.trim();
		}
	}

	private void generateOTP() {
		IntentFilter intentFilter = new IntentFilter(OTP_GENERATION_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		otpGeneratedReceiver = new OTPGeneratedReceiver();
		// Registering before starting the service ensures a quick reply is not missed.
		registerAppReceiver(otpGeneratedReceiver, intentFilter);

		Intent intent = new Intent(context, GenerateOTPForPayToMerchant.class);
		intent.putExtra("intentAction", OTP_GENERATION_ACTION);
		intent.putExtra("amount", selectedAmount);
		intent.putExtra("merchantId", getMerchantId(merchantId));
		startService(intent);

		setOTPBusyDialog();

	}

	private void setOTPBusyDialog() {
		otpGeneratorBusyDialog = new ProgressDialog(context);
		otpGeneratorBusyDialog.setCanceledOnTouchOutside(false);
		otpGeneratorBusyDialog.setTitle("Step: 1/2");
		otpGeneratorBusyDialog.setMessage("Generating OTP please wait...");
		// Back cancels the wait: the reply receiver is removed and a stop broadcast goes to the
		// OTP service. Outside touches do not cancel.
		otpGeneratorBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterOTPGeneratorReceiver();
				Intent intent = new Intent("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.GenerateOTPForPayToMerchant.StopService");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
		
		otpGeneratorBusyDialog.show();
	}

	private class OTPGeneratedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Unregistering first makes the receiver one-shot; a duplicate reply is then ignored.
			unRegisterOTPGeneratorReceiver();

			if (otpGeneratorBusyDialog != null) {
				otpGeneratorBusyDialog.dismiss();
			}

			// On success the service supplies "payMerTxn" and "mobileNumber" for the OTP screen;
			// otherwise its "response" text is shown and the user stays on the form.
			if (intent.getBooleanExtra("flag", false)) {
				generateOTPScreen(intent.getStringExtra("payMerTxn"), intent.getStringExtra("mobileNumber"));
			} else {
				displayAlert(intent.getStringExtra("response"), false);
			}
		}

	}

	private void unRegisterOTPGeneratorReceiver() {
		try {
			unregisterReceiver(otpGeneratedReceiver);
		} catch (Exception e) {
		}

	}

	/**
	 * payMerTxn is captured by the submit handler, and otpEditText is stored in the field so the
	 * SMS thread can fill it.
	 */
	private void generateOTPScreen(final String payMerTxn, String mobileNumberNum) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.pay_merchant_otp, null);

		ab.setView(view);

		otpEditText = (EditText) view.findViewById(R.id.otp);
		final TextView mobileNumberTextView = (TextView) view.findViewById(R.id.phonenumber);
		mobileNumberTextView.setText(mobileNumberNum);
		Button resendButton = (Button) view.findViewById(R.id.resend);

		resendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				reSendOTP(mobileNumberTextView.getText().toString());

			}
		});
		Button okButton = (Button) view.findViewById(R.id.submit);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String otp = otpEditText.getText().toString();

				// An empty OTP is ignored without any message.
				if (otp == null || otp.length() < 1) {
					return;
				}

				tranferAmount(otp, payMerTxn);
			}
		});

		// Kept in a field so GIAPIReceiver can close it once the transfer replies.
		otpCustomDialog = ab.create();
		otpCustomDialog.show();
		otpCustomDialog.setCanceledOnTouchOutside(false);

	}

	private void tranferAmount(String otp, String payMerTxn) {
		IntentFilter intentFilter = new IntentFilter(CALL_GI_ACTION);

		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		giapiReceiver = new GIAPIReceiver();

		registerAppReceiver(giapiReceiver, intentFilter);

		Intent intent = new Intent(context, TransferAmountToMerchant.class);
		intent.putExtra("intentAction", CALL_GI_ACTION);
		intent.putExtra("pay_mer_txn_id", payMerTxn);

		// Uses the amount validated on Pay, not the current field text.
		intent.putExtra("amount", selectedAmount);
		intent.putExtra("otp", otp);

		startService(intent);

		setGIAPIBusyDialog();

	}

	private void setGIAPIBusyDialog() {
		giApiReceiverBusyDialog = new ProgressDialog(context);
		giApiReceiverBusyDialog.setMessage("Transferring amount please wait..");
		giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
		giApiReceiverBusyDialog.show();
		// The cancel listener is attached after show; cancelling removes the receiver and
		// broadcasts a stop action whose name differs from the service started here.
		giApiReceiverBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterGIApiReceiver();

				Intent intent = new Intent("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.CheckAmountWithGIService.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(intent);
			}
		});
	}

	private class GIAPIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both dialogs are closed first, and both outcomes then pass true to displayAlert, so
			// OK ends the activity whether or not the transfer succeeded.
			if (otpCustomDialog != null) {
				if (otpCustomDialog.isShowing())
					otpCustomDialog.dismiss();
			}

			if (giApiReceiverBusyDialog != null) {
				if (giApiReceiverBusyDialog.isShowing())
					giApiReceiverBusyDialog.dismiss();
			}

			unRegisterGIApiReceiver();

			if (intent.getBooleanExtra("flag", false)) {
				displayAlert("Amount has been transferred to merchant successfully. Waiting for merchant approval.", true);
			} else {
				displayAlert(intent.getStringExtra("response"), true);
			}

		}

	}

	private void unRegisterGIApiReceiver() {
		try {
			context.unregisterReceiver(giapiReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the number shown on the OTP screen, as received from the generation step.
	 */
	private void reSendOTP(final String mobileNumber) {
		IntentFilter intentFilter = new IntentFilter(OTP_RESENT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		resentOTPReceiver = new ResentOTPReceiver();
		registerAppReceiver(resentOTPReceiver, intentFilter);

		Intent intent = new Intent(context, ResentOTPInPayToMerchant.class);
		intent.putExtra("intentAction", OTP_RESENT_ACTION);
		intent.putExtra("mobileNumber", mobileNumber);
		startService(intent);

		setOTPResentBusyDialog();

	}

	private void setOTPResentBusyDialog() {
		otpReGeneratorBusyDialog = new ProgressDialog(context);
		otpReGeneratorBusyDialog.setMessage("Resending OTP please wait...");
		otpReGeneratorBusyDialog.setCanceledOnTouchOutside(false);
		otpReGeneratorBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterResentOTPReceiver();
				Intent intent = new Intent("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.ResentOTPInPayToMerchant.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			
			}
		});
		otpReGeneratorBusyDialog.show();
	}

	private class ResentOTPReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Same one-shot pattern as the generation receiver; the service's "response" is always
			// shown, success or not.
			unRegisterResentOTPReceiver();

			if (otpReGeneratorBusyDialog != null) {
				if (otpReGeneratorBusyDialog.isShowing())
					otpReGeneratorBusyDialog.dismiss();
			}

			displayAlert(intent.getStringExtra("response"), false);

		}
	}

	private void unRegisterResentOTPReceiver() {
		try {
			unregisterReceiver(resentOTPReceiver);
		} catch (Exception e) {

		}

	}

	private boolean isInternet() {
		ConnectionDetector cd = new ConnectionDetector(context);
		boolean isInternetAvailable = cd.isConnectingToInternet();
		return isInternetAvailable;
	}

	private void displayNoInternetError() {
		final Dialog customDialog = new Dialog(context);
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

	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
		readOTPReceiver = new ReadOTPReceiver();

		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Only senders holding BROADCAST_SMS can deliver to this receiver, which limits it to the
		// platform's SMS delivery.
		registerReceiver(readOTPReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
	}
	
	private void unRegisterReadOTPReceiver()  {
		try {
			unregisterReceiver(readOTPReceiver);
		} catch (Exception e) {
		}
	}

	private class ReadOTPReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle = intent.getExtras();
			SmsMessage[] smsMsg = null;
			if (bundle != null) {
				// The sender is read from the first PDU; the bodies of all parts are joined so the
				// whole of a multipart message is searched for the OTP.
				Object[] pdus = (Object[]) bundle.get("pdus");
				smsMsg = new SmsMessage[pdus.length];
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
				// The sender address only needs to contain the configured string, so differently
				// prefixed forms of the same number still match.
				if (sendnum
						.contains(getString(R.string.pin_number))) {
					// Parsing runs off the UI thread; the result is posted back through
					// runOnUiThread.
					ReadOTPTextThread readOTPTextThread = new ReadOTPTextThread(
							msgbody);
					Thread thread = new Thread(readOTPTextThread);
					thread.start();
				}

			}
		}
	}

	// Fills the OTP field with the first six-digit numeric word of the SMS body
	private class ReadOTPTextThread extends Thread {

		private String msg;

		public ReadOTPTextThread(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				// Example: "Your OTP is (482913) now" loses its parentheses, splits on single
				// spaces, and "482913" is chosen. A word like "482913." keeps its dot and is
				// skipped.
				msg = msg.replace("(", "");
				msg = msg.replace(")", "");
				String[] msgParts = msg.split(" ");

				for (String msgPart : msgParts) {
					if (msgPart.length() == 6 && isNumeric(msgPart)) {
						setOTPText(msgPart);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean isNumeric(String str) {
			boolean isNo = false;
			try {
				// The whole word must be digits, so together with the length check only exactly
				// six digits pass.
				isNo = str.matches("[0-9]+");
			} catch (NumberFormatException nfe) {

			}
			return isNo;
		}

		private void setOTPText(final String pinText) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// otpEditText stays null until the OTP screen has been shown, so a message
					// that arrives earlier changes nothing.
					if (otpEditText != null) {
						otpEditText.setText(pinText);
					}
				}
			});
		}
	}

}
