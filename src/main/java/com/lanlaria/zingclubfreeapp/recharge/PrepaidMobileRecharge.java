/*
 * A fragment screen for prepaid mobile recharge that reads the wallet balance, member type and
 * registered number from its arguments and checks the typed number, amount and chosen operator. On
 * submit it starts an OTP-generation service and waits for the reply on a receiver registered just
 * for that call. Each such receiver is removed when its reply arrives, when its progress dialog is
 * cancelled, or in onDestroy. A successful reply opens the OTP activity with the recharge details.
 * A "Transaction Unknown" reply starts a 90-second countdown dialog; when it ends, a retry service
 * runs and its response is shown in a dialog, while a separate wallet-update broadcast keeps the
 * balance and amount limit current.
 */
package com.lanlaria.zingclubfreeapp.recharge;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator;

import java.util.Timer;
import java.util.TimerTask;

public class PrepaidMobileRecharge extends Fragment {

	private EditText numberEditText;
	private WalletUpdate walletUpdateReceiver;
	/**
	 * Public action that other components broadcast to push a new balance to this screen; the
	 * value travels in the "walletBalance" extra.
	 */
	public static final String WALLET_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.recharge." +
			"PrepaidMobileRecharge.walletUpdateReceiver";
	private EditText amountEditText;
	private Context context;
	private String number;
	private GIAPIReceiver giapiReceiver;
	private String amount;
	private String registeredMobileNumber;
	private String selectedOperator;
	private String ipAddress;
	private String memberType;
	private RequeryBroadCastReceiver requeryBroadCastReceiver;
	private TextView walletBalancetextView;
	private Dialog reQueryAlertCustomDialog;
	private TextView reQueryTimerTextView;
	private Timer reQueryHandler;
	private ProgressDialog requeryTransactionBusyDialog; 
	private ProgressDialog giApiReceiverBusyDialog;
	/**
	 * The balance text as received, shown on screen and forwarded to the OTP activity.
	 */
	private String balance = "0";
	/**
	 * Whole-number part of balance, used as the upper limit for an entered amount; while it stays
	 * 0, every positive amount is rejected as exceeding the balance.
	 */
	private int walletAmount = 0;
	/**
	 * The two actions below are handed to the services so their replies reach the matching
	 * receivers in this fragment.
	 */
	private final String CALL_GI_ACTION = 
			"com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.GIAPIReceiver";
	private final String REQUERY_MOBILE_RECHARGE_ACTION = 
			"com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.RequeryBroadCastReceiver";
	/**
	 * Seconds left in the requery countdown; showRequeryAlert resets it to 90 before each
	 * countdown.
	 */
	private int requeryTImer = 90;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mobile_recharge, parent, false);
		context = getActivity();
		numberEditText = (EditText) rootView.findViewById(R.id.mobile_number);
		amountEditText = (EditText) rootView.findViewById(R.id.amount);

		// Expects the arguments bundle to carry the walletBalance, memType and userNumber keys.
		balance = getArguments().getString("walletBalance");
		memberType = getArguments().getString("memType");
		registeredMobileNumber = getArguments().getString("userNumber");
		walletBalancetextView = (TextView) rootView.findViewById(R.id.wallet_amount);
		walletBalancetextView.setText(" " +balance);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// formatIpAddress turns the integer Wi-Fi address into dotted text, which is later passed
		// to the OTP activity.
		ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		// Runs before the validators are attached, so walletAmount already holds the limit when
		// the first amount is typed.
		getAmount(balance);
		setOperatorsSpinner(rootView);
		validateNumber();
		amountValidations();
		submitValidations(rootView);
		registerReceiverForWalletUpdates();
		return rootView;
	}

	private void setOperatorsSpinner(View rootView) {
		final Spinner operatorSpinner = (Spinner) rootView.findViewById(R.id.operator_selection);
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getResources().getStringArray(R.array.
				mobile_recharge_operators));
		operatorSpinner.setAdapter(spinnerAdapter);
		operatorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner reports its initial selection after layout, so this holds the first
				// array entry until the user picks another one.
				selectedOperator = (String) operatorSpinner.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void getAmount(String balance) {
		try {
			// Keeps only the digits before the first dot, e.g. "1250.75" gives 1250; a null or
			// non-numeric balance throws, the exception is swallowed, and the previous
			// walletAmount stays.
			walletAmount = Integer.parseInt(balance.split("\\.")[0]);
		} catch (Exception e) {

		}
	}

	private void validateNumber() {
		numberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the first character is checked here; a number starting with 0 to 5 is wiped
				// as soon as it is typed.
				if(s != null && s.length() >= 1) {
					char startingNumber = s.toString().charAt(0);
					if(startingNumber != '6' && startingNumber != '7' && startingNumber != '8' 
							&& startingNumber != '9') {
						// Clearing the text re-enters this watcher with empty text, which the
						// length check ignores, so no loop occurs.
						numberEditText.setText("");
						numberEditText.setError("Please enter valid 10 digit mobile number");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void submitValidations(View rootView) {
		Button submit = (Button) rootView.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in fields because GIAPIReceiver later reads number to build the OTP or
				// requery request.
				number = numberEditText.getText().toString();
				amount = amountEditText.getText().toString();
				if(validateFields(number, amount)) {
					callGIAPI();
				}
			}
		});
	}

	/**
	 * Checks run in order (number, amount, operator) and stop at the first failure, so only one
	 * error is raised per tap.
	 */
	private boolean validateFields(String number, String amount) {
		boolean clear = true;
		if(!verifyPhoneNumber(number)) {
			clear = false;
			numberEditText.setText("");
			numberEditText.setError("Please enter valid 10 digit mobile number");
			return clear;
		} else if(!verifyAmount(amount)) {
			clear = false;
		} else if(!validateOperator()) {
			clear = false;
		}
		return clear;
	}

	private boolean verifyPhoneNumber(String phoneNumber) {
		boolean validPhoneNumber = false;
		// Only the length is tested here; the leading digit is already restricted by the watcher
		// in validateNumber.
		if(phoneNumber.length() == 10) {
			validPhoneNumber = true;
		} 
		return validPhoneNumber;
	}

	private boolean verifyAmount(String amount) {
		boolean amountFlag = true;
		int enteredAmount = 0;
		try {
			// Empty or non-numeric text fails to parse and leaves 0, which is reported as a
			// missing amount; e.g. with walletAmount 100, "150" gets the low-balance error and "0"
			// gets the missing-amount error.
			enteredAmount = Integer.parseInt(amount);
		} catch (Exception e) {

		}
		if(enteredAmount > 0) {
			if(enteredAmount > walletAmount) {
				amountEditText.setError("Your wallet balance is low");
				amountFlag = false;
			}
		} else {
			amountEditText.setError("Please enter amount");
			amountFlag = false;
		}
		return amountFlag;
	}

	private void amountValidations() {
		amountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s != null && s.length() >= 1) {
					String amount = s.toString();
					int enteredAmount = 0;
					try {
						// Same parsing rule as verifyAmount, applied on every keystroke.
						enteredAmount = Integer.parseInt(amount);
					} catch (Exception e) {

					}
					if(enteredAmount > 0) {
						// For example, with walletAmount 100, typing "150" passes at "1" and "15"
						// but clears the field at "150".
						if(enteredAmount > walletAmount) {
							amountEditText.setText("");
							amountEditText.setError("Your wallet balance is low");
						}
					} else {
						amountEditText.setError("Please enter amount");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private boolean validateOperator() {
		boolean operatorPanelCombinationStatus = true;
		// The placeholder entry "Select operator" counts as no choice.
		if(selectedOperator.equals("Select operator")) {
			displayOperatorError("Please select operator");
			operatorPanelCombinationStatus = false;
			return operatorPanelCombinationStatus;
		} 
		return operatorPanelCombinationStatus;
	}

	private void displayOperatorError(String errorMsg) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.RED);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(errorMsg);
		Toast toast = new Toast(context);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_LONG);
		// The custom red text toast is placed at the top of the screen, shifted 200 pixels
		// horizontally.
		toast.setGravity(Gravity.TOP,200,0);
		toast.show();
	}

	/**
	 * Unregistering the GI API receiver and the wallet update receiver
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// These calls catch the exception from unregisterReceiver, so a receiver that was never
		// registered or was already removed is skipped.
		unRegisterGIApIReceiver();
		unRegisterRequeryBroadCastReceiver();
		// The timer exists only after a requery alert was shown; cancelling it stops pending ticks
		// from touching views after the fragment is gone.
		if(reQueryHandler != null) {
			reQueryHandler.cancel();
			reQueryHandler.purge();
		}
		try {
			context.unregisterReceiver(walletUpdateReceiver);
			System.out.println("inside on Destory of user page activity");
		} catch (Exception e) {

		}
	}

	private void registerReceiverForWalletUpdates() {
		walletUpdateReceiver = new WalletUpdate();
		// Listing CATEGORY_DEFAULT lets broadcasts that carry that category still match this
		// filter.
		IntentFilter intentFilter = new IntentFilter(WALLET_UPDATE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(walletUpdateReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		// From Tiramisu the exported flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Receives a new balance string and updates both the label and the numeric limit used by later
	 * validations.
	 */
	private class WalletUpdate extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the stored balance, so the next OTP intent carries the updated value.
			balance = intent.getStringExtra("walletBalance");
			walletBalancetextView.setText(balance);
			getAmount(balance);
			System.out.println("inside on receive of wallet update" + walletAmount);
		}
	}

	/**
	 * Adapter over the operator names; view tags keep recycled views of the dropdown layout and
	 * the closed-spinner layout from being mixed up.
	 */
	private class SpinnerAdapter extends BaseAdapter {
		private final String[] mItems;

		public SpinnerAdapter(String[] test) {
			mItems = test;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A recycled view from the other layout carries the other tag and is inflated fresh
			// instead of reused.
			if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown,
						parent, false);
				convertView.setTag("DROPDOWN");
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getTitle(position));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.
						toolbar_spinner_item_actionbar, parent, false);
				convertView.setTag("NON_DROPDOWN");
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getTitle(position));
			// The first entry, the placeholder, is drawn in a different colour from real
			// operators.
			if(position == 0) {
				textView.setTextColor(Color.parseColor("#5D8AA8"));
			} else  {
				textView.setTextColor(Color.parseColor("#000000"));
			}
			return convertView;
		}

		private String getTitle(int position) {
			// Out-of-range positions give an empty title instead of throwing.
			return position >= 0 && position < mItems.length ? mItems[position] : "";
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw string, which the selection listener casts back to String.
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Plain one-button dialog, used to show the requery result.
	 */
	private void displayAlert(String msg) {
		final Dialog customDialog = new Dialog(context);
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
			}
		});
		customDialog.show();
	}

	/**
	 * A new receiver is registered before the service starts, so a fast reply is not lost.
	 */
	private void callGIAPI() {
		IntentFilter intentFilter = new IntentFilter(CALL_GI_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		giapiReceiver = new GIAPIReceiver();
		registerAppReceiver(giapiReceiver, intentFilter);
		Intent intent = new Intent(context, RechargeOTPGenerator.class);
		// Tells the service which action to broadcast its result on.
		intent.putExtra("intentAction", CALL_GI_ACTION);
		intent.putExtra("amount", amount);
		intent.putExtra("regMobileNumber", registeredMobileNumber);
		context.startService(intent);
		setGIAPIBusyDialog();
	}
	
	private void setGIAPIBusyDialog() {
		giApiReceiverBusyDialog = new ProgressDialog(context);
		giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
		giApiReceiverBusyDialog.setMessage("Generating OTP");
		giApiReceiverBusyDialog.show();
		// Touch-outside is disabled, so cancel comes from the back key; it removes the receiver
		// and broadcasts a stop action to the OTP service.
		giApiReceiverBusyDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterGIApIReceiver();
				Intent intent = new Intent ("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
	}

	// Receives the result of the OTP generation call. On success the OTP screen is opened; if the transaction
	// is unknown a requery is scheduled; otherwise the response is displayed.
	private class GIAPIReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each receiver handles a single reply, so it removes itself first.
			unRegisterGIApIReceiver();
			if(giApiReceiverBusyDialog != null && giApiReceiverBusyDialog.isShowing()) {
				giApiReceiverBusyDialog.dismiss();
			}
			String response = intent.getStringExtra("response");
			// A missing flag counts as success.
			boolean flag = intent.getBooleanExtra("flag", true);
			if(flag) {
				String requeryId = intent.getStringExtra("requeryTxId");
				String rechargeAmount = intent.getStringExtra("amount");
				Intent i = new Intent(context, RechargeOTPCreationClass.class);
				i.putExtra("txnId", requeryId);
				i.putExtra("userNumber", registeredMobileNumber);
				i.putExtra("amount", rechargeAmount);
				i.putExtra("operator", selectedOperator);
				i.putExtra("ipAddress", ipAddress);
				i.putExtra("mType", memberType);
				i.putExtra("walletBalance", balance);
				i.putExtra("rechargeMobileNumber", number);
				// This screen always sends "N" for is_postpaid and "M" for service_type.
				i.putExtra("is_postpaid", "N");
				i.putExtra("service_type", "M");
				startActivity(i);
			} else if(response.equals("Transaction Unknown")) {
				String requeryId = intent.getStringExtra("requeryTxId");
				String mobNumber = number;
				String rechargeAmount = intent.getStringExtra("amount");
				String mobileNetworkOperator = selectedOperator;
				showRequeryAlert(requeryId, mobNumber, rechargeAmount, mobileNetworkOperator);
			} else {
				rechargeDialog(response);
			}
		}
	}
	
	private void rechargeDialog(String dialogMsg) {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(dialogMsg);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private void unRegisterGIApIReceiver() {
		try {
			context.unregisterReceiver(giapiReceiver);
		} catch (Exception e) {

		}
	}

	private void showRequeryAlert(final String reqTxId,
			final String num, final String amt, final String operator) {
		// Reset so a second unknown transaction starts again from 90.
		requeryTImer = 90;
		reQueryAlertCustomDialog = new Dialog(context);
		reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
		// Back and outside touches are ignored, so only the Cancel button or the end of the
		// countdown closes this dialog.
		reQueryAlertCustomDialog.setCancelable(false);
		reQueryTimerTextView = (TextView) reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
		Button okButton = (Button) reQueryAlertCustomDialog.findViewById(R.id.ok);
		okButton.setText("Cancel");
		reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops the countdown and no requery is started.
				reQueryHandler.cancel();
				reQueryHandler.purge();
				reQueryAlertCustomDialog.dismiss();
			}
		});
		reQueryAlertCustomDialog.show();
		setTimer(reqTxId, num, amt, operator);
	}

	/*
	 * Timer for 90 seconds
	 */
	private void setTimer(final String reqTId, final String mobileNum, final String amount, final String mobileOperator) {
		reQueryHandler = new Timer();
		// The Handler is bound to the thread that calls setTimer, here the UI thread, while
		// TimerTask runs on the Timer's own thread; posting each tick lets the views be updated
		// safely.
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {       
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {        
						try {
							// The first tick runs immediately, so 90 becomes 89 at once and 0 is
							// reached on the 90th tick, about 89 seconds later.
							requeryTImer = --requeryTImer;
							reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer + " seconds");
							// At zero the timer is stopped and the dialog closed before the
							// requery starts, so the requery runs only once.
							if(requeryTImer == 0) {
								reQueryHandler.cancel();
								reQueryHandler.purge();
								reQueryAlertCustomDialog.dismiss();
								reQueryTransaction(reqTId, mobileNum, amount, mobileOperator);
							}
						} catch (Exception e) {

						}
					}
				});
			}
		};
		// No initial delay, then one tick every 1000 ms.
		reQueryHandler.schedule(doAsynchronousTask, 0, 1000);
	}

	/**
	 * call the requery service and wait until it gives the response of requery. Then display requery status.
	 * 
	 * @param requeryTxId
	 * @param number
	 * @param amount
	 * @param mobOperator
	 */
	private void reQueryTransaction(final String requeryTxId, final String number,
			final String amount, final String mobOperator) {
		// The busy dialog is shown before the receiver and service, so the user can cancel while
		// waiting.
		setReQueryTransactionBusyDialog();
		IntentFilter intentFilter = new IntentFilter(REQUERY_MOBILE_RECHARGE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		requeryBroadCastReceiver = new RequeryBroadCastReceiver();
		// Registered before the service starts, so its reply cannot arrive unheard.
		registerAppReceiver(requeryBroadCastReceiver, intentFilter);
		Intent intent = new Intent(context, ReTryMobileRechargeService.class);
		intent.putExtra("rqId", requeryTxId);
		intent.putExtra("no", number);
		intent.putExtra("amt", amount);
		intent.putExtra("mobOperator", mobOperator);
		// The reply action is passed under an extra key named after the constant itself.
		intent.putExtra("REQUERY_MOBILE_RECHARGE_ACTION", REQUERY_MOBILE_RECHARGE_ACTION);
		intent.putExtra("userMobileNumber", registeredMobileNumber);
		context.startService(intent);	
	}
	
	private void setReQueryTransactionBusyDialog() {
		requeryTransactionBusyDialog = new ProgressDialog(context);
		requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
		// Cancelling the busy dialog removes the receiver and broadcasts a stop action to the
		// retry service.
		requeryTransactionBusyDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterRequeryBroadCastReceiver();
				Intent intent = new Intent ("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
		requeryTransactionBusyDialog.show();
	}

	private class RequeryBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the busy dialog, removes this one-shot receiver, then shows the service's
			// response text.
			if(requeryTransactionBusyDialog != null && requeryTransactionBusyDialog.isShowing()) {
				requeryTransactionBusyDialog.dismiss();
			}
			unRegisterRequeryBroadCastReceiver();
			String msg = intent.getStringExtra("response");
			displayAlert(msg);
		}
	}
	
	/**
	 * The exception is caught, so this can run whether or not a requery receiver was registered.
	 */
	private void unRegisterRequeryBroadCastReceiver() {
		try {
			context.unregisterReceiver(requeryBroadCastReceiver);
		} catch (Exception e) {
		
		}
	}
}
