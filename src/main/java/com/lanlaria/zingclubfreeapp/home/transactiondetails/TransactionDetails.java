/*
 * Activity form of the transaction list, driven by the same two broadcasts from
 * FetchTransactionDetails. The layout, adapter and five parallel lists are set up once in
 * onCreate. Each onResume shows the progress dialog, empties the lists, registers both receivers
 * and starts the service; each onPause closes the dialog and unregisters both receivers. A fresh
 * fetch therefore runs every time the screen comes back to the foreground, and broadcasts sent
 * while it is paused are not received.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class TransactionDetails extends Activity {

	ListView lv;
	private TextView tv;
	private Context context;
	private final String RECEIVE_TX_DETAILS = "com.lanlaria."
			+ "zingclubfreeapp.home.transactiondetails"
			+ ".TransationStatusReceiver";
	String phoneNumber = null;
	ArrayList<String> merchantNameList = new ArrayList<String>();
	ArrayList<String> txnIdList = new ArrayList<String>();
	ArrayList<String> statusList = new ArrayList<String>();
	ArrayList<String> amountList = new ArrayList<String>();
	ArrayList<String> dateTimeList = new ArrayList<String>();
	private TransactionStatusReceiver transactionStatusReceiver;
	private final String UPDATE_TRANSACTION = "com.lanlaria."
			+ "zingclubfreeapp.home.transactiondetails"
			+ ".TransactionDetails.UpdateTransactionStatusReceiver";
	private UpdateTransactionStatusReceiver updateTransactionStatusReceiver;
	private ProgressDialog transactionDialog;

	private DisplayTransactionAdatper transactionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_list);
		lv = (ListView) findViewById(R.id.list);
		tv = (TextView) findViewById(R.id.noresult);

		// The adapter keeps these five list objects, so later clears and appends show up after
		// notifyDataSetChanged.
		transactionAdapter = new DisplayTransactionAdatper(this, merchantNameList, txnIdList, statusList,
				dateTimeList, amountList);
		lv.setAdapter(transactionAdapter);
		
		context = this;
		// getStringExtra returns null when the extra is missing; TransactionTabActivity starts
		// this activity with no extras.
		phoneNumber = getIntent()
				.getStringExtra("userNumber");
		transactionDialog = new ProgressDialog(context);


	}


	/**
	 * Registration here pairs with unregistration in onPause, so the receivers are live only while
	 * the activity is in the foreground.
	 */
	public void onResume() {

		super.onResume();
		displayTransactions();
	}

	public void onPause() {
		super.onPause();
		// Exceptions from dismiss are discarded so both receivers below are still unregistered.
		try {
			transactionDialog.dismiss();
		} catch (Exception e) {
		}
		unRegisterTransactionStatusReceiver();
		unRegisterUpdateTransactionReceiver();
	}

	private void displayTransactions() {
		transactionDialog
				.setMessage("Fetching Transaction Details...");
		transactionDialog
				.setCanceledOnTouchOutside(false);
		transactionDialog.show();

		// Clearing here stops a resumed screen from showing the previous fetch's rows twice.
		merchantNameList.clear();
		txnIdList.clear();
		statusList.clear();
		dateTimeList.clear();
		amountList.clear();
		transactionStatusReceiver();
	}

	private void transactionStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVE_TX_DETAILS);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		transactionStatusReceiver = new TransactionStatusReceiver();
		// Receivers are registered before the service is started so early broadcasts are caught.
		registerReceiver(transactionStatusReceiver,
				intentFilter);

		
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction(UPDATE_TRANSACTION);
		updateFilter.addCategory(Intent.CATEGORY_DEFAULT);
		updateTransactionStatusReceiver = new UpdateTransactionStatusReceiver();
		registerReceiver(updateTransactionStatusReceiver,
				updateFilter);
		Intent transactionIntent = new Intent(
				this,
				FetchTransactionDetails.class);

		
		transactionIntent.putExtra("updateTxAction", UPDATE_TRANSACTION);
		transactionIntent.putExtra("tx_action", RECEIVE_TX_DETAILS);
		startService(transactionIntent);
	}

	private class TransactionStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {

			try {
				transactionDialog.dismiss();
			} catch (Exception e) {

				e.printStackTrace();
			}

			// A missing flag counts as false, so the "response" text is shown in the no-result
			// view.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (flag) {
				
				
			} else {
				tv.setText(intent.getStringExtra("response"));

			}
		}
	}

	private class UpdateTransactionStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {

			
			String merchantName = intent.getStringExtra("customerName");
			String txnId = intent.getStringExtra("txnId");
			String amout = intent.getStringExtra("amount");
			String status = intent.getStringExtra("status");
			String date = intent.getStringExtra("date");
			String time = intent.getStringExtra("time");

			
			// Each update appends one entry to every list so indexes stay aligned; missing extras
			// are stored as null.
			txnIdList.add(txnId);
			merchantNameList.add(merchantName);
			amountList.add(amout);
			statusList.add(status);
			// A missing date or time turns into the text "null" in the joined string.
			dateTimeList.add(date + " " + time);
			
			transactionAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * The empty catch absorbs the exception unregisterReceiver throws for a receiver that is not
	 * registered.
	 */
	private void unRegisterTransactionStatusReceiver() {
		try {
			unregisterReceiver(transactionStatusReceiver);
		} catch (Exception e) {
		}
	}

	private void unRegisterUpdateTransactionReceiver() {
		try {
			unregisterReceiver(updateTransactionStatusReceiver);
		} catch (Exception e) {
		}
	}

}
