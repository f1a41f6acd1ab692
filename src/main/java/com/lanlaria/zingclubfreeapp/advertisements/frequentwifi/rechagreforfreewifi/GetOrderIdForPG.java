/*
 * Requests a payment order id and hands it to the payment page. onCreate registers a receiver for
 * a private broadcast action, starts StartFetchOrderId with the number, the amount and that action
 * name, and shows a busy dialog. When the broadcast arrives, the receiver either reports failure
 * or opens RechargeForFreeWifi with the order id and amount, then finishes this activity. The
 * amount field carries the value from onCreate to the receiver.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;

public class GetOrderIdForPG extends Activity {
	private Context context;
	private GotOrderId gotOrderId;
	/**
	 * Passed to the fetching service as "intent_action"; the receiver registered below listens
	 * only for this action.
	 */
	private final String ACTION_RECEIVE = "com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi.GetOrderIdForPG.GotOrderId";
	private AlertDialog dialog;
	private String amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String number = getIntent().getStringExtra("number");
		amount = getIntent().getStringExtra("amount");
		
		startFetchOrderId(number, amount);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the error is swallowed.
		try {
			unregisterReceiver(gotOrderId);
		} catch (Exception e) {
		}

	}

	private void startFetchOrderId(String number, String amount) {

		
		// The receiver is registered before the service starts, so a reply that comes back quickly
		// is not missed.
		gotOrderId = new GotOrderId();
		IntentFilter intentFilter = new IntentFilter(ACTION_RECEIVE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// From Android 13, dynamically registered receivers must declare their export status;
		// RECEIVER_NOT_EXPORTED stops other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(gotOrderId, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gotOrderId, intentFilter);
		}

		Intent startReceivingOrderId = new Intent(context,
				StartFetchOrderId.class);
		startReceivingOrderId.putExtra("number", number);
		startReceivingOrderId.putExtra("amount", amount);
		startReceivingOrderId.putExtra("intent_action", ACTION_RECEIVE);
		startService(startReceivingOrderId);
		displayBusyDialog();

	}
	
	private void displayBusyDialog() {
		AlertDialog.Builder busyDialogBuilder = new AlertDialog.Builder(context);
		busyDialogBuilder.setCancelable(false);
		View view = View.inflate(context, R.layout.busy_layout, null);
		TextView busy = (TextView) view.findViewById(R.id.busy);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.move);
		busy.setAnimation(animation);
		busyDialogBuilder.setView(view);
		dialog = busyDialogBuilder.create();
		dialog.show();

	}


	private class GotOrderId extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (dialog != null)
				dialog.dismiss();
			String result = intent.getStringExtra("result");
			// "false" is the failure marker; any other string is taken as the order id.
			if (result.equals("false"))
				Toast.makeText(context, "Unable to fetch transaction id", Toast.LENGTH_LONG)
						.show();
			else {

				System.out.println("inside getorderid and order id is:"	+ result);
				Intent ccAvenueIntent = new Intent(context, RechargeForFreeWifi.class);
				ccAvenueIntent.putExtra("order_id", result);
				ccAvenueIntent.putExtra("amount", amount);
				startActivity(ccAvenueIntent);
			}
			// Finishes on both outcomes, so the user is not left on the busy screen.
			finish();
		}
	}

}
