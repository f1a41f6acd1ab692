/*
 * Shows a list of offers for a location by handing the JSON from the launching intent to
 * ProcessOffersJSONService and filling the list from that service's broadcasts. onCreate sets up
 * an adapter over two parallel lists, images and offers. It then either shows a busy dialog and
 * starts the service, or shows an error dialog when there is no connection. The update receiver
 * appends one image and one text per broadcast and refreshes the list. The finish receiver closes
 * the busy dialog and, when the flag is false, shows the service's message in a dialog whose Ok
 * button finishes the activity.
 */
package com.lanlaria.zingclubfreeapp.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

/**
 * Activity class fot displaying the location based notifications
 * 
 *
 */

public class DisplayLocationBasedNotification extends Activity {
	private Context context;
	private DisplayOffersUpdateBroadCast displayOffersUpdateBroadCast;
	private DisplayOffersFinishedReciever displayOffersFinishedReciever;
	/**
	 * Both action strings are passed to the service as extras, so the service broadcasts to
	 * whatever actions this activity names; they must match the filters built in displayOffers.
	 */
	private final String DISPLAY_OFFERS_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.notification.DisplayLocationBasedNotification.DisplayOffersUpdateBroadCast";
	private final String DISPLAY_OFFERS_FINISH_ACTION = "com.lanlaria.zingclubfreeapp.notification.DisplayLocationBasedNotification.DisplayOffersFinishedReciever";
	/**
	 * images and offers are handed to the adapter as parallel lists, where index i of each belongs
	 * to the same offer, so they must always be appended together.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> offers = new ArrayList<String>();
	DisplayLocationBasedNotificationAdapter adapter;
	ProgressDialog offersDisplayBusyDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_location_based_notification);

		context = this;

		adapter = new DisplayLocationBasedNotificationAdapter(context,
				R.layout.support_display_location_notification, offers, images);
		ListView offersListView = (ListView) this
				.findViewById(R.id.show_items_list);
		offersListView.setAdapter(adapter);
		// Without a connection no receiver is registered and no service is started; pressing Ok in
		// the error dialog ends the activity.
		if (isInternet()) {
			setBusyProgressDialog();
			// If the intent lacks the locationJSON extra, the service receives null and replies
			// with a failed finish broadcast.
			displayOffers(getIntent().getStringExtra("locationJSON"));

		} else {
			displayError(getString(R.string.no_internet_error));
		}

	}

	private void setBusyProgressDialog() {
		offersDisplayBusyDialog = new ProgressDialog(context);
		offersDisplayBusyDialog.setMessage("Please wait..");
		offersDisplayBusyDialog.show();
	}

	private void displayOffers(String locationJson) {
		// registering the broadcasts
		IntentFilter updatesIntentFilter = null;
		IntentFilter finishIntentFilter = null;

		// Receivers are registered before the service is started so that an update or finish
		// broadcast it sends is not lost for want of a receiver.
		updatesIntentFilter = new IntentFilter(DISPLAY_OFFERS_UPDATE_ACTION);
		// The service adds CATEGORY_DEFAULT to each broadcast, and a filter matches an intent only
		// if it lists every category the intent carries, so this category is required here.
		updatesIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		displayOffersUpdateBroadCast = new DisplayOffersUpdateBroadCast();
		registerReceiver(displayOffersUpdateBroadCast, updatesIntentFilter);

		finishIntentFilter = new IntentFilter(DISPLAY_OFFERS_FINISH_ACTION);
		finishIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		displayOffersFinishedReciever = new DisplayOffersFinishedReciever();
		registerReceiver(displayOffersFinishedReciever, finishIntentFilter);

		Intent intent = new Intent(context, ProcessOffersJSONService.class);
		intent.putExtra("jsonString", locationJson);
		intent.putExtra("intentUpdateAction", DISPLAY_OFFERS_UPDATE_ACTION);
		intent.putExtra("intentAction", DISPLAY_OFFERS_FINISH_ACTION);
		startService(intent);
	}

	private void unRegisterDisplayOffersFinishedReciever() {
		// unregisterReceiver throws for a receiver that was not registered, as on the no-internet
		// path; the exception is ignored so onDestroy can carry on with the rest of its cleanup.
		try {
			unregisterReceiver(displayOffersFinishedReciever);
		} catch (Exception e) {

		}
	}

	private void unRegisterDisplayOffersUpdateBroadCast() {
		try {
			unregisterReceiver(displayOffersUpdateBroadCast);
		} catch (Exception e) {

		}

	}

	// custom Dialog for displaying the errors
	private void displayError(String response) {
		// Dismissing this dialog with Ok also calls finish, so every error shown here ends the
		// screen.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.dialogTextView);
		Button dialogButton = (Button) dialog.findViewById(R.id.ok);
		dialogButton.setText("Ok");
		text.setText(response);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();

	}

	/**
	 * to check whether there is Internet connection or not
	 */
	private boolean isInternet() {
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	private class DisplayOffersFinishedReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			System.out.println("inside on receiver");
			// The dialog is null when it was never created, and the isShowing check avoids
			// dismissing it twice.
			if (offersDisplayBusyDialog != null) {
				if (offersDisplayBusyDialog.isShowing()) {
					offersDisplayBusyDialog.dismiss();
				}
			}
			// A missing flag defaults to false, so a finish broadcast without one is treated as a
			// failure and its response text is shown.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (!flag) {
				String response = intent.getStringExtra("response");
				displayError(response);
			}

		}

	}

	private class DisplayOffersUpdateBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String imageUrl = intent.getStringExtra("image");
			String offerText = intent.getStringExtra("offerText");
			System.out.println("inside receiver:" + offerText);
			// Image and text are appended in the same order so that adapter position i reads
			// matching entries; notifyDataSetChanged then redraws the list with the new row.
			images.add(imageUrl);
			offers.add(offerText);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterDisplayOffersFinishedReciever();
		unRegisterDisplayOffersUpdateBroadCast();
		// The finish broadcast may never arrive before the activity is destroyed, so the busy
		// dialog is closed here as well.
		if (offersDisplayBusyDialog != null && offersDisplayBusyDialog.isShowing()) {
			offersDisplayBusyDialog.dismiss();
		}
	}
}
