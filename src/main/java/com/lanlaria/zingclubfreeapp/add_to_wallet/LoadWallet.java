package com.lanlaria.zingclubfreeapp.add_to_wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

/* 
 * this activity receives the amount, number and txnId, starts
 * WalletLoadingService to update the wallet on the server and shows a
 * busy dialog while LoadedBalance waits for the broadcast from the service
 */
public class LoadWallet extends Activity {

	// to store context
	private Context context;

	// recive final status from WalletLoadingService
	private LoadedBalance loadedBalance;

	// for busy indication in the form of progress dialog
	private AlertDialog dialog;

	// declared one final for registring broadcast resiver
	private final String WALLET_LOADING_ACTION = "com.lanlaria.zingclubfreeapp.add_to_wallet.LoadWallet";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// instantial context
		context = this;

		// registring loadedbalance broadcast
		registerReceivers();

		// display busy dialog to user
		displayBusyDialog();

	}

	/*
	 * this method will be invoked when user in to wait for the response from
	 * server and it is needed because response from receivers might take some
	 * time
	 */
	private void displayBusyDialog() {

		AlertDialog.Builder ab = new AlertDialog.Builder(context);

		// setting the message to user
		ab.setMessage("Your wallet is loading please don't turn off your internet");

		// setting cancelable to false
		ab.setCancelable(false);

		dialog = ab.create();

		dialog.show();
	}

	/*
	 * by using this method we are registering the loadedbalance reciever this
	 * receiver is listening to the broadcast from WalletLoadingService
	 */
	private void registerReceivers() {

		Intent intent = getIntent();

		// before registering broadcast recivers we will be getting the required
		// details from the intent which started this activity
		String amount = intent.getStringExtra("amount");
		String number = intent.getStringExtra("number");
		String txnId = intent.getStringExtra("txnId");

		// instantilsing the broadcast reciver which is going to listen to
		// response from the service
		loadedBalance = new LoadedBalance();

		// intent filter specfying what intent filter will be listening later it
		// will be registerering to the reciever
		IntentFilter intentFilter = new IntentFilter(WALLET_LOADING_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// registering broadcast reciver
		registerReceiver(loadedBalance, intentFilter);

		// we will start WalletLoadingService for sending details to server for
		// account update and wait for the broadcast from WalletLoadingService
		// as this activity is regestered broadcast reciver for it
		
		// instantiated service intent
		Intent walletLoadingService = new Intent(context,
				WalletLoadingService.class);

		// putting the reqired information to intent to inform the service on
		// how to give response to right receiver
		walletLoadingService.putExtra("amount", amount);
		walletLoadingService.putExtra("txnId", txnId);
		walletLoadingService.putExtra("intent_action", WALLET_LOADING_ACTION);
		walletLoadingService.putExtra("number", number);

		// starting wallet loading service
		startService(walletLoadingService);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			// unregistering broadcast reciver
			unregisterReceiver(loadedBalance);
		} catch (Exception e) {
		}
	}

	/*
	 * this reciever will get execute when we
	 * receive broadcast from WalletLoadingService after updating money 
	 * in the server
	 * */
	private class LoadedBalance extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			/*
			 * as we successfully got the response from server we are removing
			 * busy indiacton
			 */
			if (dialog != null) {

				dialog.dismiss();
			}

			// getting status from intent
			boolean status = intent.getBooleanExtra("status", false);

			if (status) {

				displayToast("Wallet loaded successfully");

			} else {

				displayToast("Unable to load wallet right now");
			}

		}

		private void displayToast(String msg) {

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

			finish();
		}

	}
}
