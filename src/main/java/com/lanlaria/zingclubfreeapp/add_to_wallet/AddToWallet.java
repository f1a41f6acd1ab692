package com.lanlaria.zingclubfreeapp.add_to_wallet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.AddToWalletUIAdapter;

/*
 * lets the user pick an amount to add to the wallet
 * 
 * here basically we will fetch the order id and the merchant key from server,
 * to fetch both these details we use the service
 * FetchOrderIdForPayUTransaction,this service gets invoked here and a broadcast reciver is created for listening
 * to the broadcast from the service on completion of work */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddToWallet extends Fragment {

	// declared one final string for broadcast reciver
	private final String RECEIVE_TXN_ACTION = "com.lanlaria.zingclubfreeapp.add_to_wallet.AddToWallet.ReceiveTXNIdReceiver";

	// declred and initalized context veriable
	private Context context;

	// to display some user interface for amoung to be added into wallet
	private GridView amountGridView;

	/*
	 * to store the predefined amounts that should be displayed to user to let
	 * the user select amount from them
	 */
	private String[] amounts;

	// to store user mobile number
	private String userName;

	// to store wallet balance
	private String walletBalance;

	// notify user when application is receiving txn id
	private ProgressDialog fetchTxnIdBusyDialog;

	// to recive orderid ang key from service which are nessaceray for every
	// transaction after execution
	private ReceiveTXNIdReceiver recieveTxnIdReceiver;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instantial context variable
		context = getActivity();

		// declared and initalized view class
		View rootView = inflater.inflate(
				R.layout.wallet_loading_gridview, container, false);

		userName = getArguments().getString("userName");
		walletBalance = getArguments().getString("walletBalance");
		
		// instantial gridview
		amountGridView = (GridView) rootView.findViewById(R.id.amounts_grid);

		// we are getting the predefined amounts from resources and storing
		// them into amounts array
		amounts = getResources().getStringArray(R.array.wallet_amount);

		/*
		 * It accepts context as a first parameter and the amounts as a second
		 * parameter.
		 */

		// setting UI to gridview by using AddToWalletUIAdapter
		AddToWalletUIAdapter adapter = new AddToWalletUIAdapter(context, amounts);

		// setting adapter to amount grid
		amountGridView.setAdapter(adapter);

		// setting custom onItemClickListener to amountgrid
		amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// if we are getting onitem click , checking internet is there
				// or not
				if (isInternet()) {

					/*
					 * if we are getting position successfully then we are
					 * taking amount from specific position
					 */
					String clickedamount = amounts[position];

					/*
					 * in order to perform the transaction we need to fetch
					 * the orderid for the selected amount
					 */
					fetchOrderId(clickedamount);

				} else {

					// if no internet then displaying to user in the form of
					// dialog
					displayNoInternetError();
				}

			}
		});
		return rootView;
	}

	private void fetchOrderId(String amount) {

		// intent filter that should be used while regeistering broadcast
		// reciver
		IntentFilter intentFilter = new IntentFilter(RECEIVE_TXN_ACTION);

		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		if (recieveTxnIdReceiver != null) {
			unRegisterReceiveTxnIdReceiver();
		}

		recieveTxnIdReceiver = new ReceiveTXNIdReceiver();

		// registering broadcast reciver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(recieveTxnIdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(recieveTxnIdReceiver, intentFilter);
		}

		// instantial fetching txn id service
		Intent intent = new Intent(context, FetchOrderIdForPayUTransaction.class);

		// to invoke broadcast reciver
		intent.putExtra("intentAction", RECEIVE_TXN_ACTION);

		// passing user mobile number to service
		intent.putExtra("mobileNumber", userName);

		// passing amount to service
		intent.putExtra("amount", amount);

		// starting service
		context.startService(intent);

		// displaying busy dialog
		displayFetchTxnIdBusyDialog();
	}

	private void displayFetchTxnIdBusyDialog() {

		fetchTxnIdBusyDialog = new ProgressDialog(context);

		fetchTxnIdBusyDialog.setMessage("Loading...");

		fetchTxnIdBusyDialog.setCanceledOnTouchOutside(false);

		fetchTxnIdBusyDialog.show();

	}

	private void unRegisterReceiveTxnIdReceiver() {
		try {
			context.unregisterReceiver(recieveTxnIdReceiver);
		} catch (Exception e) {
		}
	}

	// method should to start payu
	private void startPayU(String txnId, String merchantId, String amount)
			throws Exception {

		Intent intent = new Intent(context, PayUPayment.class);
		intent.putExtra("txnId", txnId);
		intent.putExtra("amount", Double.parseDouble(amount));
		intent.putExtra("merchantKey", merchantId);
		intent.putExtra("phone_number", userName);
				intent.putExtra("walletBalance", walletBalance);
		startActivity(intent);

		getActivity().finish();
	}

	private boolean isInternet() {

		ConnectionDetector cd = new ConnectionDetector(context);

		return cd.isConnectingToInternet();
	}

	private void displayNoInternetError() {
		// custom dialog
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

		unRegisterReceiveTxnIdReceiver();
	}

	/*
	 * as we are starting FetchOrderIdForPayUTransaction service from
	 * AddToWallet we are creating receieve transaction id broamcast reciver for
	 * getting the broadcast from service whenever service completions it's
	 * part of execution
	 */

	private class ReceiveTXNIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			unRegisterReceiveTxnIdReceiver();

			if (fetchTxnIdBusyDialog != null && fetchTxnIdBusyDialog.isShowing()) {

				fetchTxnIdBusyDialog.dismiss();
			}

			boolean status = intent.getBooleanExtra("flag", false);

			if (status) { /*
						 * if flag has been recived as true from service that
						 * means orderid and key has been fetched from server
						 * successfully then lauching the PayUPayment
						 * activity(start PayU method) and here we are passing
						 * txnid and merchant key to StartPayU method
						 */

				try {

					String txnId = intent.getStringExtra("txnId");

					String merchantKey = intent.getStringExtra("merchantKey");

					String amount = intent.getStringExtra("amount");

					startPayU(txnId, merchantKey, amount);

				} catch (Exception e) {

					// if any errors which are displayed to user directly with
					// toast
					displayToast("Sorry unable to perform the transaction, please try after some time");
				}

			} else {

				// displaying the same toast when flag has been recived as false
				// from service
				displayToast("Sorry unable to perform the transaction, please try after some time");

			}
		}

	}

}
