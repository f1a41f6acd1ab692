/*
 * Activity that lists the member's pending transactions, reloading each time it comes to the
 * foreground. onResume shows a progress dialog, empties the five lists behind the adapter,
 * registers two receivers and starts FetchPendingTransactionDetails with their action strings.
 * Each row broadcast appends one entry to every list and refreshes the adapter; the summary
 * broadcast closes the dialog and shows its message on failure. onPause closes the dialog and
 * unregisters both receivers, so registering and unregistering pair up once per resume.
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

public class PendingTransaction extends Activity{
	/**
	 * Action of the summary broadcast, passed to the service as "tx_action".
	 */
	private final String RECEIVE_PENDING_TX_DETAILS = "com.lanlaria.zingclubfreeapp.home.transactiondetails.PendingTransactionStatusReceiver";
	/**
	 * Replaced with a new instance on every resume; onPause unregisters the current one.
	 */
	private PendingTransactionStatusReceiver pendingStatusTransactionReceiver;
	private UpdateTransactionStatusReceiver updateTransactionStatusReceiver;
	private ProgressDialog PendingTransactionDialog;
	private DisplayTransactionAdatper transactionAdapter;
	private TextView tv;
	ListView lv;
	Context context;
	String phoneNumber = null;

	/**
	 * Parallel lists: index i in each belongs to the same transaction. The adapter holds these
	 * same list objects, so they are cleared and filled in place and never replaced.
	 */
	ArrayList<String> merchantNameList = new ArrayList<String>();
	ArrayList<String> txnIdList = new ArrayList<String>();
	ArrayList<String> statusList = new ArrayList<String>();
	ArrayList<String> amountList = new ArrayList<String>();
	ArrayList<String> dateTimeList = new ArrayList<String>();
	/**
	 * Action of the per-row broadcasts, passed to the service as "updateTxAction".
	 */
	private final String UPDATE_TRANSACTION = "com.lanlaria.zingclubfreeapp.home.transactiondetails.PendingTransaction.UpdateTransactionStatusReceiver";

	public PendingTransaction() {
		

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.transaction_list);
		context = this;
		lv = (ListView) findViewById(R.id.list);
		tv = (TextView) findViewById(R.id.noresult);
		transactionAdapter = new DisplayTransactionAdatper(this, merchantNameList,
				txnIdList, statusList, dateTimeList,amountList);

		lv.setAdapter(transactionAdapter);
		phoneNumber = getIntent().getStringExtra("userNumber");
	
		// The dialog is created once here and reused for every fetch.
		PendingTransactionDialog = new ProgressDialog(context);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen returns to
		// the foreground.
		displayTransactions();
	
		
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		
		try
		{
			// Any exception while closing the dialog is ignored, so pausing continues to the
			// unregister calls.
			PendingTransactionDialog.dismiss();
		}
		catch(Exception e)
		{
			
		}
		unRegisterUpdateTransactionReceiver();
		unRegisterTransactionStatusReceiver();
		
		
	}


	/**
	 * The lists are cleared before the fetch so reloaded rows do not follow the previous ones.
	 */
	private void displayTransactions() {

		PendingTransactionDialog.setMessage("Fetching Pending Transaction Details...");
		PendingTransactionDialog.setCanceledOnTouchOutside(false);
		PendingTransactionDialog.show();
		merchantNameList.clear();
		txnIdList.clear();
		statusList.clear();
		dateTimeList.clear();
		amountList.clear();
		pendingStatusTransactionReceiver();
	}


	private void pendingStatusTransactionReceiver() {

		// Both receivers are registered before startService, so they are listening before the
		// service sends anything.
		IntentFilter intentFilter = new IntentFilter(RECEIVE_PENDING_TX_DETAILS);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		pendingStatusTransactionReceiver = new PendingTransactionStatusReceiver();
		registerReceiver(pendingStatusTransactionReceiver, intentFilter);

		  intentFilter = new IntentFilter(
				UPDATE_TRANSACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		updateTransactionStatusReceiver = new UpdateTransactionStatusReceiver();

		registerReceiver(updateTransactionStatusReceiver, intentFilter);

		Intent transactionIntent = new Intent(this, FetchPendingTransactionDetails.class);
		transactionIntent.putExtra("updateTxAction", UPDATE_TRANSACTION);
		transactionIntent.putExtra("tx_action", RECEIVE_PENDING_TX_DETAILS);
		startService(transactionIntent);

	}

	protected class PendingTransactionStatusReceiver extends
	BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {
		
			try
			{
				PendingTransactionDialog.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			boolean flag = intent.getBooleanExtra("flag", false);

			// On success the text view keeps its text; on failure, including "No Pending
			// transactions found", it shows the service's message.
			if(!flag){
				tv.setText(intent.getStringExtra("response"));
			}
		
		}

	}
	/**
	 * Exceptions from unregisterReceiver are ignored, so this may run even if the receiver is not
	 * registered.
	 */
	private void unRegisterTransactionStatusReceiver() {
		try{
			unregisterReceiver(pendingStatusTransactionReceiver);

		}catch(Exception e){

		}
	}
	private void unRegisterUpdateTransactionReceiver() {
		try{
			unregisterReceiver(updateTransactionStatusReceiver);

		}catch(Exception e){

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

			// Each list gets exactly one entry per broadcast, keeping the indexes aligned.
			txnIdList.add(txnId);
			merchantNameList.add(merchantName);
			amountList.add(amout);
			statusList.add(status);
			// Date and time are joined with one space, so a date "D" and a time "T" show as "D T".
			dateTimeList.add(date + " " +time);
			// The adapter refreshes after every row, so the list grows while rows are still
			// arriving.
			transactionAdapter.notifyDataSetChanged();		
		}
	}





}
