/*
 * Shows a grid of preset wallet top-up amounts and turns a tap into a payment launch. A tap checks
 * connectivity first, then shows a commission notice; its OK button starts a background service
 * that fetches a transaction id and shows a busy dialog. The result comes back as a broadcast to a
 * receiver registered just before the service starts. On success the receiver opens the payment
 * activity with the transaction id, merchant key, amount, user and balance, then this screen
 * finishes. The receiver field and busy dialog are shared across these steps, and the receiver is
 * removed when a result arrives and on destroy.
 */
package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.payu.FetchOrderIdForPayUTransaction;
import com.lanlaria.zingclubfreeapp.payu.PayUPayment;

public class AddToWalletUI extends Activity {

	private Context context;
	private GridView amountGridView;
	private ProgressDialog fetchTxnIdBusyDialog;
	private String userName, walletBalance;
	private ReceiveTXNIdReceiver recieveTxnIdReceiver;
	/**
	 * The service sends its result broadcast on this action, which it receives as the
	 * "intentAction" extra, so the receiver's filter and the service's reply must use the same
	 * string.
	 */
	private final String RECEIVE_TXN_ACTION = "com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.AddToWalletUI.ReceiveTXNIdReceiver";

	String[] amounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_loading_gridview);
		context = this;
		// userName is later sent both as the service's "mobileNumber" and as the payment's
		// "phone_number".
		userName = getIntent().getStringExtra("userName");
		walletBalance = getIntent().getStringExtra("walletBalance");

		amountGridView = (GridView) findViewById(R.id.amounts_grid);

		System.out.println("amounts in add to wallet UI" + walletBalance
				+ userName);


		// The same resource array backs the adapter and the click lookup, so a grid position
		// always indexes the tapped amount here.
		amounts = getResources().getStringArray(
				R.array.wallet_amount);

		AddToWalletUIAdapter adapter = new AddToWalletUIAdapter(context, amounts);
		amountGridView.setAdapter(adapter);

		amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Offline taps show an error dialog and never reach the commission dialog or the
				// service.
				if (isInternet()) {
					final String clickedamount = amounts[position];
					final String amount[] = { userName, clickedamount };
					displayComissionDialog(clickedamount);
				} else {

					displayNoInternetError();

				}
			}
		});
	}

	/**
	 * The dialog is cancelable, so closing it with back dismisses it without fetching an order id;
	 * only OK starts the fetch.
	 */
	private void displayComissionDialog(final String clickedAmount) {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		customDialog.setCancelable(true);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.comission_msg));

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fetchOrderId(clickedAmount);
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	private void fetchOrderId(String amount) {

		IntentFilter intentFilter = new IntentFilter(RECEIVE_TXN_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// Any receiver left from an earlier tap is removed first, so at most one is registered.
		// Failures, such as on the first call when none is registered yet, are swallowed by the
		// helper.
		unRegisterReceiveTxnIdReceiver();
		recieveTxnIdReceiver = new ReceiveTXNIdReceiver();
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(recieveTxnIdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(recieveTxnIdReceiver, intentFilter);
		}

		// Registration happens before the service starts, so a quick reply is not missed.
		Intent fetchIntent = new Intent(context, FetchOrderIdForPayUTransaction.class);
		fetchIntent.putExtra("intentAction", RECEIVE_TXN_ACTION);
		fetchIntent.putExtra("mobileNumber", userName);
		fetchIntent.putExtra("amount", amount);
		context.startService(fetchIntent);
		displayFetchTxnIdBusyDialog();

	}

	/**
	 * Outside touches do not close this dialog; the receiver dismisses it when the result arrives.
	 */
	private void displayFetchTxnIdBusyDialog() {

		fetchTxnIdBusyDialog = new ProgressDialog(context);
		fetchTxnIdBusyDialog.setMessage("Loading...");
		fetchTxnIdBusyDialog.setCanceledOnTouchOutside(false);
		fetchTxnIdBusyDialog.show();

	}

	/**
	 * Acts once per fetch: it unregisters itself before handling the result, so a second broadcast
	 * is ignored.
	 */
	private class ReceiveTXNIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			unRegisterReceiveTxnIdReceiver();
			if (fetchTxnIdBusyDialog != null
					&& fetchTxnIdBusyDialog.isShowing())
				fetchTxnIdBusyDialog.dismiss();
			// A missing or false "flag" gives the failure toast. So does any exception from
			// startPayU, for example an "amount" extra that is null or not numeric.
			if (intent.getBooleanExtra("flag", false)) {
				try {
					String txnId = intent.getStringExtra("txnId");
					String orderId = intent.getStringExtra("merchantKey");
					String amount = intent.getStringExtra("amount");

					startPayU(txnId, orderId, amount);
				} catch (Exception e) {
					displayToast("Sorry unable to perform the transaction, please try after some time");
				}
			} else
				displayToast("Sorry unable to perform the transaction, please try after some time");
		}
	}

	/**
	 * Exceptions are ignored so this can be called whether or not the receiver is currently
	 * registered.
	 */
	private void unRegisterReceiveTxnIdReceiver() {
		try {
			context.unregisterReceiver(recieveTxnIdReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The amount string is passed on as a double, for example "500" becomes 500.0, and a parse
	 * failure propagates to the receiver's catch. finish() closes this screen, so back from the
	 * payment does not return to it.
	 */
	private void startPayU(String txnId, String merchantId, String amount)
			throws Exception {

		Intent payUIntent = new Intent(context, PayUPayment.class);
		payUIntent.putExtra("txnId", txnId);
		payUIntent.putExtra("amount", Double.parseDouble(amount));
		payUIntent.putExtra("merchantKey", merchantId);
		payUIntent.putExtra("phone_number", userName);
		payUIntent.putExtra("walletBalance", walletBalance);
		startActivity(payUIntent);
		finish();
	}

	private boolean isInternet() {

		ConnectionDetector detector = new ConnectionDetector(context);
		return detector.isConnectingToInternet();
	}

	private void displayNoInternetError() {

		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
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

	private void displayToast(String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver if a result never arrived before the activity ended.
		unRegisterReceiveTxnIdReceiver();
	}

}
