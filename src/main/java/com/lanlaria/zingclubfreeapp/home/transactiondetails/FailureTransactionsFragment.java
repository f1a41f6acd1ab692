/*
 * Shows the user's unsuccessful transactions, filled in row by row from broadcasts sent by
 * FetchFailureTransactionDetails. onCreateView binds a DisplayTransactionAdatper to five parallel
 * lists, then displayTransactions clears them and registers two receivers on the Activity before
 * starting that service with both action names as extras. The service sends one broadcast per
 * transaction, which UpdateTransactionStatusReceiver appends as a row. It then sends one status
 * broadcast, which FailureTransactionStatusReceiver uses to close the progress dialog and, on
 * failure, show the message. Receivers are unregistered in onDestroy.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class FailureTransactionsFragment extends Fragment {
    ListView lv;
	private FailureTransactionStatusReceiver failureStatusTransactionReceiver;
	Context context;
	/**
	 * Final-status action, sent to the service as "tx_action"; its value differs from the
	 * cash-back fragment's, so each fragment only hears replies meant for it.
	 */
	private final String RECEIVE_PENDING_TX_DETAILS = "com.lanlaria.zingclubfreeapp.home.transactiondetails.FailureTransactionsFragment.FailureTransactionStatusReceiver";
	private TextView tv;
	private ProgressDialog FailureTransactionDialog;
	String phoneNumber = null;
	/**
	 * Parallel lists read by position by the adapter; index i across all five is one transaction.
	 */
	ArrayList<String> merchantNameList = new ArrayList<String>();
	ArrayList<String> txnIdList = new ArrayList<String>();
	ArrayList<String> statusList = new ArrayList<String>();
	ArrayList<String> amountList = new ArrayList<String>();
	ArrayList<String> dateTimeList = new ArrayList<String>();
    private DisplayTransactionAdatper transactionAdapter;	
	private UpdateTransactionStatusReceiver updateTransactionStatusReceiver;
	private final String UPDATE_TRANSACTION="com.lanlaria.zingclubfreeapp.home.transactiondetails.FailureTransaction.UpdateTransactionStatusReceiver";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View rootView = inflater.inflate(
            		R.layout.transaction_list, container, false);
            // Registration and unregistration both go through this Activity Context.
            context=getActivity();
            lv=(ListView)rootView.findViewById(R.id.list);
            tv=(TextView)rootView.findViewById(R.id.noresult);
            transactionAdapter = new DisplayTransactionAdatper(getActivity(), merchantNameList, txnIdList, statusList, dateTimeList, amountList);
            lv.setAdapter(transactionAdapter);
            // Needs an arguments Bundle; getArguments() returning null would throw here.
            phoneNumber = getArguments().getString("userNumber");
            FailureTransactionDialog = new ProgressDialog(context);
                	displayTransactions();
            return rootView;
    }

    private void displayTransactions(){
    	FailureTransactionDialog.setMessage("Fetching Failure Transaction Details");
    	FailureTransactionDialog.setCanceledOnTouchOutside(false);
    	FailureTransactionDialog.show();
    	
		// Emptied before the fetch so rows from an earlier view are not shown twice.
		merchantNameList.clear();
		txnIdList.clear();
	    statusList.clear();
	    dateTimeList.clear();
	    amountList.clear();
	    
    	failureStatusTransactionReceiver();
    }

    /**
     * Receivers go in before startService so the service's first broadcast cannot be missed.
     */
    private void failureStatusTransactionReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				RECEIVE_PENDING_TX_DETAILS);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		failureStatusTransactionReceiver = new FailureTransactionStatusReceiver();
		context.registerReceiver(failureStatusTransactionReceiver,
				intentFilter);
		
		IntentFilter intentFilter1 = new IntentFilter(
				UPDATE_TRANSACTION);
		intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
		updateTransactionStatusReceiver = new UpdateTransactionStatusReceiver();
		context.registerReceiver(updateTransactionStatusReceiver,
				intentFilter1);
		
		Intent transactionIntent = new Intent(context,FetchFailureTransactionDetails.class);
		transactionIntent.putExtra("updateTxAction", UPDATE_TRANSACTION);
		transactionIntent.putExtra("tx_action", RECEIVE_PENDING_TX_DETAILS);
		context.startService(transactionIntent);
	}
	/**
	 * Swallows the exception unregisterReceiver throws for a receiver that is not registered, so
	 * onDestroy still reaches super.onDestroy.
	 */
	private void unRegisterTransactionStatusReceiver(){
		try{
			context.unregisterReceiver(failureStatusTransactionReceiver);
		}catch(Exception exception){
			
		}
	}
	private void unRegisterUpdateTransactionReceiver(){
		try{
		context.unregisterReceiver(updateTransactionStatusReceiver);
		}catch(Exception exception){
			
		}
	}
	
	@Override
	public void onDestroy(){
		unRegisterTransactionStatusReceiver();
		unRegisterUpdateTransactionReceiver();
		super.onDestroy();
	}

	private class UpdateTransactionStatusReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras match the keys FetchFailureTransactionDetails puts on each per-row broadcast.
			String merchantName=intent.getStringExtra("customerName");
			String txnId=intent.getStringExtra("txnId");
			String amout=intent.getStringExtra("amount");
			String status=intent.getStringExtra("status");
			String date=intent.getStringExtra("date");
			String time=intent.getStringExtra("time");
			
			// One entry per list per broadcast keeps the five lists the same length; for example,
			// three items in the server's result give three broadcasts and three rows.
			txnIdList.add(txnId);
		    merchantNameList.add(merchantName);
		    amountList.add(amout);
			statusList.add(status);
			dateTimeList.add( date + " " +time);
			transactionAdapter.notifyDataSetChanged();
		}
		
	}
	protected class FailureTransactionStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				FailureTransactionDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With an empty result array the service sends false with "No Failure transactions
			// found", which lands in tv; success sends true and leaves tv unchanged.
			boolean flag = intent.getBooleanExtra("flag",false);
			
			// On failure the response carries the message to show
			if(! flag){
				tv.setText(intent.getStringExtra("response"));
			}
		}

	}
    
}
