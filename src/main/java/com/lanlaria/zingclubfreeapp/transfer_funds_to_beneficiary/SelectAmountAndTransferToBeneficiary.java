/*
 * Lets the user enter an amount and transfer it from the wallet to a preset beneficiary, checking
 * it against the whole-number part of the balance passed in. A transfer registers a one-shot
 * receiver and then starts TransferAmountToBeneficiaryService. Its reply reports success, shows an
 * error, or, with status code "2", opens a 90-second countdown dialog. When the countdown reaches
 * zero, RePerformTransactionService is started with the transaction id, and its reply goes to a
 * second one-shot receiver. Each success broadcasts the remaining balance to two wallet-update
 * actions, and pressing OK on any result alert closes the screen.
 */
package com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class SelectAmountAndTransferToBeneficiary extends Activity {
	/**
	 * Integer part of the balance passed in, used as the upper limit for entered amounts; it stays
	 * 0 if the balance can't be parsed.
	 */
	private int walletAmount;
	private TextView walletAmountTextView;
	private EditText enterAmountEditText;
	private String beneficiaryId;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_merchant_amount_and_pay);
		context = this;

		TextView accountNumberTextView = (TextView) findViewById(R.id.merchantIdTextView);
		accountNumberTextView.setText("A/c No");

		Button transferButton = (Button) findViewById(R.id.pay);
		transferButton.setText("Transfer");

		walletAmountTextView = (TextView) findViewById(R.id.wallet_amount);
		enterAmountEditText = (EditText) findViewById(R.id.amount);

		// These must run before any input is handled, since they fill walletAmount and
		// beneficiaryId, which the checks and the transfer rely on.
		fetchIntentValues();
		setAmountListeners();

		transferButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field because calculateTotal subtracts it later, when a success reply
				// arrives.
				selectedAmount = enterAmountEditText.getText().toString();
				if (verifyFields(selectedAmount)) {
					transferFunds(selectedAmount);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown Timer stops further ticks from updating the dialogs of a
		// destroyed activity.
		if (reQueryHandler != null) {
			reQueryHandler.cancel();
		}
		super.onDestroy();
	}

	private void fetchIntentValues() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String walletBalance = bundle.getString("walletBalance");
		beneficiaryId = bundle.getString("benefyId");
		walletAmountTextView.setText(walletBalance);
		EditText benefyIdEditText = (EditText) findViewById(R.id.merchant_id);
		// The account number is shown in a disabled field, so the beneficiary can't be changed on
		// this screen.
		benefyIdEditText.setEnabled(false);
		benefyIdEditText.setText(getIntent().getStringExtra("accountNo"));
		convertToAmount(walletBalance);
	}

	private void convertToAmount(String walletBalance) {
		try {
			// Keeps the part before the first dot, so "150.75" gives 150; an unparseable balance
			// leaves walletAmount at 0.
			walletAmount = Integer.parseInt(walletBalance.split("\\.")[0]);
		} catch (Exception e) {
		}
	}

	private void setAmountListeners() {
		enterAmountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that isn't a whole number, including empty text, counts as 0 and raises no
				// alert.
				int enteredAmount = 0;
				try {
					enteredAmount = Integer.parseInt(String.valueOf(s));

				} catch (Exception e) {
				}
				// The alert's OK button finishes the activity, so typing more than the balance
				// ends this screen.
				if (enteredAmount > walletAmount) {
					displayAlert("Oops! You dont have sufficient balance."
							+ "Please load Wallet.");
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

	private void displayToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	private boolean verifyFields(String amount) {
		boolean flag = true;
		if (!verifyAmount(amount)) {
			// The same message is shown whether the amount is above the balance, or is zero or
			// unparseable.
			enterAmountEditText.setError("Insufficient amount");
			flag = false;
		}
		return flag;
	}

	private boolean verifyAmount(String amount) {
		int enteredAmount = 0;
		try {
			enteredAmount = Integer.parseInt(String.valueOf(amount));

		} catch (Exception e) {
		}
		// With walletAmount 150, "50" passes and "200" fails; "" or "abc" parse to 0 and also
		// fail.
		return enteredAmount <= walletAmount && enteredAmount != 0;
	}

	private void transferFunds(final String amount) {
		// The receiver is registered before the service starts so a quick reply still finds a
		// listener; it unregisters itself on the first reply.
		IntentFilter intentFilter = new IntentFilter(TRANSFER_AMOUNT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		transferAmountBroadCastReceiver = new TransferAmountBroadCastReceiver();
		registerReceiver(transferAmountBroadCastReceiver, intentFilter);
		Intent intent = new Intent(context,
				TransferAmountToBeneficiaryService.class);
		intent.putExtra("beneficiaryId", beneficiaryId);
		intent.putExtra("amount", amount);
		// The service is told to reply on the same action that the receiver above filters for.
		intent.putExtra("intentAction", TRANSFER_AMOUNT_ACTION);
		startService(intent);
		setTransferAmountBusyDialog();
	}

	private final String TRANSFER_AMOUNT_ACTION = "com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary.TransferAmountBroadCastReceiver";
	private TransferAmountBroadCastReceiver transferAmountBroadCastReceiver;

	private void unRegisterTransferAmountBroadCastReceiver() {
		try {
			unregisterReceiver(transferAmountBroadCastReceiver);
		} catch (Exception e) {
		}
	}

	private ProgressDialog setTransferAmountBusyDialog;

	private void setTransferAmountBusyDialog() {
		setTransferAmountBusyDialog = new ProgressDialog(context);
		setTransferAmountBusyDialog.setMessage("Transferring funds...");
		// Touches outside the dialog don't dismiss it, but cancelling it, for example with Back,
		// sends the broadcast below.
		setTransferAmountBusyDialog.setCanceledOnTouchOutside(false);
		setTransferAmountBusyDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						Intent intent = new Intent(
								"com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.TransferAmountToBeneficiaryService");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						sendBroadcast(intent);
					}
				});
		setTransferAmountBusyDialog.show();
	}

	private void displayAlert(String msg) {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);

		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("OK");
		dialogTextView.setText(msg);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK closes the whole screen, not just the dialog.
				SelectAmountAndTransferToBeneficiary.this.finish();
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private class TransferAmountBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering on the first reply means only one answer is handled for each transfer.
			unRegisterTransferAmountBroadCastReceiver();
			if (setTransferAmountBusyDialog != null
					&& setTransferAmountBusyDialog.isShowing()) {
				setTransferAmountBusyDialog.dismiss();
			}
			String response = intent.getStringExtra("response");
			String statusCode = intent.getStringExtra("statusCode");
			// flag true means success. Otherwise, statusCode "2" starts the countdown before a
			// requery with the reply's txnId, and any other code just shows the response text.
			if (intent.getBooleanExtra("flag", false)) {
				displayAlert(response);
				successTxn();
			} else {
				if (statusCode.equalsIgnoreCase("2")) {
					String txnId = intent.getStringExtra("txnId");
					showRequeryAlert(txnId);
				} else {
					displayAlert(response);
				}
			}
		}
	}

	private Dialog reQueryAlertCustomDialog;
	private TextView reQueryTimerTextView;

	private void showRequeryAlert(final String txnId) {
		reQueryAlertCustomDialog = new Dialog(context);
		reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
		// The dialog can't be cancelled, so it closes only when the countdown reaches zero.
		reQueryAlertCustomDialog.setCancelable(false);
		reQueryTimerTextView = (TextView) reQueryAlertCustomDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) reQueryAlertCustomDialog
				.findViewById(R.id.ok);
		okButton.setVisibility(View.GONE);
		reQueryTimerTextView
				.setText("Initializing the beneficiary please wait..."
						+ requeryTImer);
		reQueryAlertCustomDialog.show();
		setTimer(txnId);

	}

	private int requeryTImer = 90;

	private Timer reQueryHandler;

	private void setTimer(final String txnId) {
		reQueryHandler = new Timer();
		// The Handler is created on the main thread, so each posted runnable updates views on the
		// UI thread while the Timer ticks on its own thread.
		final Handler handler = new Handler();
		final TimerTask doAsynchronousTask;
		doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The count starts at 90 and the first tick runs at once, so the text
							// first shows 89, and the count hits 0 on the 90th tick, about 89
							// seconds in.
							requeryTImer = --requeryTImer;
							reQueryTimerTextView
									.setText("Initializing the beneficiary please wait..."
											+ requeryTImer + " seconds");
							if (requeryTImer == 0) {
								// Cancelling before the requery keeps later ticks from running it
								// again.
								reQueryHandler.cancel();
								reQueryHandler.purge();
								reQueryAlertCustomDialog.dismiss();
								reQueryTransaction(txnId);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		};
		reQueryHandler.schedule(doAsynchronousTask, 0, 1000); // execute every
																// 1000 ms

	}

	private final String RETRANSFER_AMOUNT_ACTION = "com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary.RetransferBroadCastReceiver";
	private RetransferBroadCastReceiver retransferBroadCastReceiver;

	private void reQueryTransaction(String txnId) {
		setReQueryTransactionBusyDialog();
		IntentFilter intentFilter = new IntentFilter(RETRANSFER_AMOUNT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		retransferBroadCastReceiver = new RetransferBroadCastReceiver();
		// Registered before the service starts, like the transfer receiver.
		registerReceiver(retransferBroadCastReceiver, intentFilter);
		Intent intent = new Intent(context, RePerformTransactionService.class);
		intent.putExtra("txnId", txnId);
		intent.putExtra("intentAction", RETRANSFER_AMOUNT_ACTION);
		startService(intent);
	}

	private ProgressDialog requeryTransactionBusyDialog;

	private void setReQueryTransactionBusyDialog() {
		requeryTransactionBusyDialog = new ProgressDialog(context);
		requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
		requeryTransactionBusyDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Reaches the StopService receiver registered by
						// RePerformTransactionService, which calls stopSelf.
						Intent intent = new Intent(
								RePerformTransactionService.STOP_ACTION);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						sendBroadcast(intent);
					}
				});
		requeryTransactionBusyDialog.show();
	}

	private void unRegisterRetransferBroadCastReceiver() {
		try {
			unregisterReceiver(retransferBroadCastReceiver);
		} catch (Exception e) {
		}
	}

	private class RetransferBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (requeryTransactionBusyDialog != null
					&& requeryTransactionBusyDialog.isShowing()) {
				requeryTransactionBusyDialog.dismiss();
			}
			unRegisterRetransferBroadCastReceiver();
			String response = intent.getStringExtra("response");
			// RePerformTransactionService sends "Success" for STATUSCODE 0, which matches here
			// ignoring case; any other text is only shown in the alert.
			if (response.equalsIgnoreCase("success")) {
				successTxn();
			}
			displayAlert(response);
		}
	}

	private String selectedAmount;

	private void successTxn() {
		Intent updateWalletBalance = new Intent(
				"com.lanlaria.zingclubfreeapp.home.Home.walletUpdateReceiver");
		// Both broadcasts carry the same computed remaining balance.
		updateWalletBalance.putExtra("walletBalance", calculateTotal());
		updateWalletBalance.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(updateWalletBalance);

		Intent updateWalletBalance1 = new Intent(
				"com.lanlaria.zingclubfreeapp.walletUpdateReceiver");
		updateWalletBalance1.putExtra("walletBalance", calculateTotal());
		updateWalletBalance1.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(updateWalletBalance1);
	}

	private String calculateTotal() {
		double selectedAmountDouble = 0;
		try {
			selectedAmountDouble = Double.parseDouble(selectedAmount);
		} catch (Exception e) {
		}
		// This fallback applies only when the balance text isn't a number.
		double walletAmountDouble = walletAmount;
		try {
			walletAmountDouble = Double.parseDouble(walletAmountTextView
					.getText().toString());
		} catch (Exception e) {
		}
		// For example, a balance text of "150.50" minus a selected "40" gives 110.5, returned as
		// "110.5"; an unparseable selected amount subtracts 0.
		double totalRemaining = walletAmountDouble - selectedAmountDouble;
		return String.valueOf(totalRemaining);

	}

}
