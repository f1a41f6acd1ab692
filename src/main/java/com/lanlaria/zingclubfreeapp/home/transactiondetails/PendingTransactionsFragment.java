/*
 * Fragment form of the pending-transactions list, loading once for each view it creates.
 * onCreateView builds the adapter over five parallel lists, reads "userNumber" from the arguments
 * and calls displayTransactions. That method clears the lists, swaps in a fresh pair of receivers
 * on the host activity's context and starts FetchPendingTransactionDetails with the two action
 * strings. Row broadcasts append to the lists; the summary broadcast closes the progress dialog
 * and, on failure, shows its message. The receivers stay registered until the next view creation
 * or onDestroy.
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

public class PendingTransactionsFragment extends Fragment {
	/**
	 * Summary action; its text differs from the one PendingTransaction uses.
	 */
	private final String RECEIVE_PENDING_TX_DETAILS = "com.lanlaria.zingclubfreeapp.home.transactiondetails.PendingTransactionsFragment.PendingTransactionStatusReceiver";
	private PendingTransactionStatusReceiver pendingStatusTransactionReceiver;
	private UpdateTransactionStatusReceiver updateTransactionStatusReceiver;
	/**
	 * Created in onCreateView; onDestroy checks it for null before dismissing.
	 */
	private ProgressDialog PendingTransactionDialog;
	private DisplayTransactionAdatper transactionAdapter;
	private TextView tv;
	ListView lv;
	Context context;
	String phoneNumber = null;

	/**
	 * Parallel lists shared with the adapter: index i in each describes the same transaction, so
	 * they are changed in place, never reassigned.
	 */
	ArrayList<String> merchantNameList = new ArrayList<String>();
	ArrayList<String> txnIdList = new ArrayList<String>();
	ArrayList<String> statusList = new ArrayList<String>();
	ArrayList<String> amountList = new ArrayList<String>();
	ArrayList<String> dateTimeList = new ArrayList<String>();
	/**
	 * Per-row action; its text is the same as the row action in PendingTransaction.
	 */
	private final String UPDATE_TRANSACTION = "com.lanlaria.zingclubfreeapp.home.transactiondetails.PendingTransaction.UpdateTransactionStatusReceiver";

	public PendingTransactionsFragment() {


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.transaction_list, container, false);
		// context is the host activity; registering, unregistering and starting the service all go
		// through it, so it must be set before displayTransactions or the unregister helpers run.
		context = getActivity();

		lv = (ListView) rootView.findViewById(R.id.list);
		tv = (TextView) rootView.findViewById(R.id.noresult);
		transactionAdapter = new DisplayTransactionAdatper(getActivity(),
				merchantNameList, txnIdList, statusList, dateTimeList,
				amountList);

		lv.setAdapter(transactionAdapter);
		// getArguments() must return a bundle, so the fragment has to be created with arguments
		// set.
		phoneNumber = getArguments().getString("userNumber");
		PendingTransactionDialog = new ProgressDialog(context);

		// The fetch starts here, so each new view created for the fragment runs it again.
		displayTransactions();

		return rootView;
	}

	private void displayTransactions() {
		PendingTransactionDialog.setMessage("Fetching Pending Transaction Details");
		PendingTransactionDialog.setCanceledOnTouchOutside(false);
		PendingTransactionDialog.show();
		// Clearing before the fetch stops rows from an earlier load from staying ahead of the new
		// ones.
		merchantNameList.clear();
		txnIdList.clear();
		statusList.clear();
		dateTimeList.clear();
		amountList.clear();
		pendingStatusTransactionReceiver();
	}

	private void pendingStatusTransactionReceiver() {

		IntentFilter intentFilter = new IntentFilter(
				RECEIVE_PENDING_TX_DETAILS);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Removing the receivers from an earlier call first leaves only one pair active, so rows
		// are not appended twice when the view is created again.
		unRegisterTransactionStatusReceiver();
		unRegisterUpdateTransactionReceiver();
		pendingStatusTransactionReceiver = new PendingTransactionStatusReceiver();
		context.registerReceiver(pendingStatusTransactionReceiver, intentFilter);

		intentFilter = new IntentFilter(UPDATE_TRANSACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		updateTransactionStatusReceiver = new UpdateTransactionStatusReceiver();
		// Both receivers are registered before the service starts, so they are listening before
		// its first broadcast.
		context.registerReceiver(updateTransactionStatusReceiver, intentFilter);

		Intent transactionIntent = new Intent(context,
				FetchPendingTransactionDetails.class);
		transactionIntent.putExtra("updateTxAction", UPDATE_TRANSACTION);
		transactionIntent
				.putExtra("tx_action", RECEIVE_PENDING_TX_DETAILS);
	
		context.startService(transactionIntent);

	}

	protected class PendingTransactionStatusReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {

			try {
				PendingTransactionDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean flag = intent.getBooleanExtra("flag", false);

			// On success the text view is unchanged; on failure it shows the service's message,
			// such as "No Pending transactions found".
			if (!flag) {
				tv.setText(intent.getStringExtra("response"));
			}
		

		}

	}

	/**
	 * Exceptions are ignored, so this can run on the first call, before anything was registered.
	 */
	private void unRegisterTransactionStatusReceiver() {
		try {
			context.unregisterReceiver(pendingStatusTransactionReceiver);

		} catch (Exception e) {

		}
	}

	private void unRegisterUpdateTransactionReceiver() {
		try {
			context.unregisterReceiver(updateTransactionStatusReceiver);

		} catch (Exception e) {

		}
	}

	/**
	 * Unregisters both receivers and closes the dialog; the null check covers a fragment destroyed
	 * before onCreateView created the dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterUpdateTransactionReceiver();
		unRegisterTransactionStatusReceiver();
		if (PendingTransactionDialog != null) {
			PendingTransactionDialog.dismiss();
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

			// One entry goes into each list per broadcast, keeping the indexes aligned across all
			// five.
			txnIdList.add(txnId);
			merchantNameList.add(merchantName);
			amountList.add(amout);
			statusList.add(status);
			// Joins date and time with a space: date "D" and time "T" give "D T".
			dateTimeList.add(date + " " + time);
			// Refreshing after each row makes the list grow as broadcasts arrive.
			transactionAdapter.notifyDataSetChanged();
		}
	}

}
