/*
 * Runs the signed-in user's main screen: a navigation drawer whose rows come from a string-array
 * resource, where each row either swaps a fragment into the frame container or starts another
 * activity. Extras from the launching intent (user name, member type, balance, first-time and
 * update flags) fill fields that are then passed on as fragment arguments and activity extras.
 * Receivers registered on this activity refresh the cached wallet balance, return the screen to
 * the home fragment, and report the result of the PIN service. selectedPosition records which
 * drawer row is showing and drives both the action bar title and what the back button does.
 */
package com.lanlaria.zingclubfreeapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.adapter.NavDrawerListAdapter;
import com.lanlaria.zingclubfreeapp.advertisements.FetchAdsJson;
import com.lanlaria.zingclubfreeapp.help.Help;
import com.lanlaria.zingclubfreeapp.home.Home;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.ShoppingCartActivity;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.SharedPrefrences;
import com.lanlaria.zingclubfreeapp.home.searchoffers.OffersTabActivity;
import com.lanlaria.zingclubfreeapp.home.transactiondetails.TransactionDetailsMainActivity;
import com.lanlaria.zingclubfreeapp.models.NavDrawerItem;
import com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant;
import com.lanlaria.zingclubfreeapp.service.SendForgotPINService;
import com.lanlaria.zingclubfreeapp.settings.Settings;
import com.lanlaria.zingclubfreeapp.update_profile.UpdateProfile;

import java.util.ArrayList;

public class UserPage extends ActionBarActivity {

	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String userName;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] navMenuTitles;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private DrawerLayout mDrawerLayout;
	/**
	 * Index into navMenuTitles of the row last shown; 1 is the home fragment, and the rows that
	 * launch activities reset it to 1 because they leave the frame container unchanged.
	 */
	private int selectedPosition = 0;
	/**
	 * Read from the isFirstTime extra only on a fresh create, then passed to the Home fragment.
	 */
	private boolean isFirstUser = false;
	private WalletUpdate walletUpdateReceiver;
	/**
	 * Action that carries a walletBalance extra to refresh walletAmount; it is public so senders
	 * can build a matching intent.
	 */
	public static final String WALLET_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.walletUpdateReceiver";
	private Context context;
	private ProgressDialog forgotPinBusyDialog;
	private SendForgotPinReceiver sendForgotPinReceiver;
	/**
	 * Reply action handed to the PIN service in the intentAction extra, so its result comes back
	 * to SendForgotPinReceiver.
	 */
	private final String FORGOT_PIN_ACTION = "com.lanlaria.zingclubfreeapp.UserPage.SendForgotPinReceiver";
	private boolean connectInternet = false;
	/**
	 * The "0" default is overwritten in onCreate by the balance extra, which leaves null when that
	 * extra is missing.
	 */
	private String walletAmount = "0";
	private String memberType;
	/**
	 * When true, the update dialog is shown and back always finishes the activity.
	 */
	private boolean isUpdateApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home);
		context = this;
		// Registered first so wallet broadcasts are caught for the whole life of the activity;
		// onDestroy unregisters it.
		registerReceiverForWalletUpdates();

		Intent intent = getIntent();
		try {
			// A missing extra returns null rather than throwing; displayView and the cart menu
			// item read this extra from the intent again.
			userName = intent.getStringExtra("userName");
		} catch (Exception e) {
		}


		System.out.println("user page" + userName);
		
		SharedPrefrences sp = new SharedPrefrences();
		// Stored under user_mobile_no in the ZING preference file, even when userName is null.
		sp.writeStringPreferences(this, "ZING", "user_mobile_no", userName);

		try {
			memberType = intent.getStringExtra("memberType");
		} catch (Exception e) {
		}
		try {
			walletAmount = intent.getStringExtra("balance");
		} catch (Exception e) {
		}
		

		// Must run after the intent is available, since it reads the connect_internet extra and
		// may start the ad service.
		getIsConnectInternet();

		// Read before the dialog check, because checkAndDisplayUpdateVersionDialog does nothing
		// unless isUpdateApp is true.
		isUpdateApp = intent.getBooleanExtra("isUpdateApp", false);
		checkAndDisplayUpdateVersionDialog();
		mTitle = mDrawerTitle = getTitle();
		navMenuTitles = getResources().getStringArray(
				R.array.home_page_activities);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		// One item per title, so a drawer position is also the index into navMenuTitles and the
		// case number in displayView.
		for (String temp : navMenuTitles) {
			navDrawerItems.add(new NavDrawerItem(temp));
		}

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setLogo(R.drawable.ic_home);

		// Keeps the action bar title in step with the drawer. On close, position 1 shows the
		// stored customer name (falling back to userName) and any other position shows its menu
		// title; on open, the title of the selected row is shown. invalidateOptionsMenu rebuilds
		// the options menu after each change.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_home, R.string.zing_club, R.string.zing_club) {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDrawerClosed(View view) {
				if (selectedPosition == 1) {
					SharedPreferences sp = getSharedPreferences(
							getString(R.string.login_session_file_name),
							Context.MODE_PRIVATE);

					String user = sp.getString(getString(R.string.customer_name), userName);
					getSupportActionBar().setTitle(user);
				} else {
					getSupportActionBar().setTitle(
							navMenuTitles[selectedPosition]);
				}
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(navMenuTitles[selectedPosition]);

				invalidateOptionsMenu();
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start picks the home fragment; after recreation the fragment manager
		// restores the fragment in the frame container itself.
		if (savedInstanceState == null) {
			try {
				isFirstUser = intent.getBooleanExtra("isFirstTime",
						false);

			} catch (Exception e) {
			}
			displayView(1);

			try {
				SharedPreferences session = getSharedPreferences(
						getString(R.string.login_session_file_name),
						Context.MODE_PRIVATE);

				String user = session.getString(getString(R.string.customer_name), userName);
				getSupportActionBar().setTitle(user);
			} catch (Exception e) {
			}

		}
		// Only registers the home-page receiver; it does not change what is shown.
		switchToHomePage();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("inside onResume of user page");
		// Rebuilt on every resume so the drawer uses the current walletAmount, which WalletUpdate
		// may have changed while another activity was in front.
		adapter = new NavDrawerListAdapter(context, navDrawerItems, userName,
				walletAmount);
		mDrawerList.setAdapter(adapter);
		
		
	}

	public static final String SWITCH_TO_HOME_PAGE_ACTION = "com.lanlaria.zingclubfreeapp.UserPage.SwitchToHomePageReceiver";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_userpage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandledClick = true;
		// The toggle consumes taps on the home icon to open or close the drawer; every other item
		// falls through to the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			isHandledClick = true;
		} else {
			switch (item.getItemId()) {
			
			case R.id.action_settings:
				startActivity(new Intent(this, Settings.class));
				break;
			case R.id.shopping_cart_menu_item_userpage :
				// userName is read from the launching intent again, then passed as userNumber
				// together with the cached balance.
				Intent intent = getIntent();
				try {
					userName = intent.getStringExtra("userName");
				} catch (Exception e) {
				}
				Log.d("kar", "Phone number : "+userName);
				Intent cart = new Intent(this, ShoppingCartActivity.class);
				cart.putExtra("userNumber", userName);
				cart.putExtra("walletBalance",walletAmount);
				startActivity(cart);
				break;
			default:
				// Unknown items take the superclass result, so this is the only path where false
				// can be returned.
				isHandledClick = super.onOptionsItemSelected(item);
			}
		}
		return isHandledClick;
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	/**
	 * Rows 0, 1, 3 and 5 replace the frame container with a fragment and set the title. Rows 2 and
	 * 4 start an activity when a connection exists and show the no-internet dialog otherwise. Row
	 * 6 asks the user to confirm logout. Rows 2, 4, 6 and any unknown position leave fragment null
	 * and only log an error.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displayView(int position) {
		try {
			Intent intent = getIntent();
			userName = intent.getStringExtra("userName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before the switch so the drawer-close listener titles the right row; rows 2 and 4
		// overwrite it with 1 once their activity is launched.
		selectedPosition = position;
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (position) {
		
		case 0:
			fragment = new UpdateProfile();
			Bundle args = new Bundle();
			args.putString("userName", userName);
			fragment.setArguments(args);
			break;
		case 1:
			fragment = new Home();
			Bundle args1 = new Bundle();
			args1.putString("userName", userName);
			args1.putBoolean("isFirstUser", isFirstUser);
			args1.putString("walletAmount", walletAmount);
			args1.putString("memberType", memberType);
			fragment.setArguments(args1);
			break;
		case 2:
			if (isInternet()) {
				mDrawerLayout.closeDrawer(mDrawerList);
				selectedPosition = 1;
				Intent offer_intent = new Intent(context, OffersTabActivity.class);
				offer_intent.putExtra("userNumber", userName);
				offer_intent.putExtra("walletBalance", walletAmount);
				startActivity(offer_intent);
			} else {
				displayNoInternetError();
			}
			
			break;
			
		case 3:
			fragment = new PayToMerchant();
			Bundle pay_to_merchant_bundle = new Bundle();
			pay_to_merchant_bundle.putString("userNumber", userName);
			pay_to_merchant_bundle.putString("balance", walletAmount);
			fragment.setArguments(pay_to_merchant_bundle);
			break;
			
		case 4:
			if (isInternet()) {
				mDrawerLayout.closeDrawer(mDrawerList);
				selectedPosition = 1;
				Intent transtIntent = new Intent(context, TransactionDetailsMainActivity.class);
				transtIntent.putExtra("userNumber", userName);
				startActivity(transtIntent);
			} else {
				displayNoInternetError();
			}
			break;
		case 5:
			fragment = new Help();
			break;
		case 6:
			displayConfirmLogout();
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			// update title, then close the drawer
			setTitle(navMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * When connect_internet is true, stores is_user_provided_data as true in the wifi session
	 * preferences and starts FetchAdsJson; when it is false, nothing happens.
	 */
	private void getIsConnectInternet() {
		Log.d("kar", "Coming to getISConnectedInternet");
		try {
			connectInternet = getIntent().getBooleanExtra(
					"connect_internet", false);
		} catch (Exception e) {
		}
		Log.d("kar", "connectInternet" + connectInternet);
		if (connectInternet) {
			Log.d("kar", "coming to start ads service");
			SharedPreferences wifiSessionSharedPrefes = getSharedPreferences(
					getString(R.string.wifi_data_session),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor wifiSessioneditor = wifiSessionSharedPrefes.edit();
			wifiSessioneditor.putBoolean(getString(R.string.is_user_provided_data), true);
			// commit writes synchronously, so the flag is saved before the service is started.
			wifiSessioneditor.commit();
			startService(new Intent(context, FetchAdsJson.class));
		}
	}

	private void registerReceiverForWalletUpdates() {
		walletUpdateReceiver = new WalletUpdate();
		IntentFilter intentFilter = new IntentFilter(WALLET_UPDATE_ACTION);
		// An intent matches only if every category it carries is in the filter, so senders may add
		// CATEGORY_DEFAULT or send no category at all.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(walletUpdateReceiver, intentFilter);
	}

	/**
	 * Builds a dialog for resending the PIN. The number field is prefilled with userName only when
	 * userName is exactly 10 characters long, and submit accepts only a 10-character entry; for
	 * example, a 5-character entry shows a toast and the dialog stays open. A valid entry goes to
	 * sendForgotPIN when a connection exists and to the no-internet dialog when it does not, and
	 * the dialog closes in both cases.
	 */
	private void forgotYourPin() {

		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.forgot_password, null);
		ab.setView(view);
		final Button forgotPasswordTextView = (Button) view
				.findViewById(R.id.forgotPasswordTextView);
		forgotPasswordTextView.setText("SEND PIN TO");
		final AlertDialog dialog = ab.create();
		final EditText numberEditText = (EditText) view
				.findViewById(R.id.number);
		if (userName != null && userName.length() == 10) {
			numberEditText.append(userName);
		}
		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = numberEditText.getText().toString();
				// Only the length is checked here, not whether the characters are digits.
				if (number != null && number.length() == 10) {
					if (isInternet()) {
						sendForgotPIN(number);

					} else {
						displayNoInternetError();
					}

					dialog.dismiss();
				} else {
					Toast.makeText(context,
							"Please enter valid 10 digit number",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Wrapped so that a failure here still lets the home-page receiver be unregistered
		// afterwards.
		try {
			unregisterReceiver(walletUpdateReceiver);
			System.out.println("inside on Destory of user page activity");
		} catch (Exception e) {
		}
		unRegisterSwitchToHomePageReceiver();
	}

	private class WalletUpdate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaves null when walletBalance is missing; the new value reaches the drawer on the
			// next onResume and is also used by later fragment and activity launches.
			walletAmount = intent.getStringExtra("walletBalance");
			System.out.println("inside on receive of wallet update"
					+ walletAmount);
		}
	}

	@Override
	public void onBackPressed() {
		// With an update pending, back finishes the activity. Otherwise, back from home (position
		// 1) finishes, and back from any other row restores the customer-name title and shows
		// home; displayView then sets selectedPosition to 1 again.
		if (!isUpdateApp) {
			if (selectedPosition == 1) {
				finish();
			} else {
				selectedPosition = 0;
				try {
					SharedPreferences sp = getSharedPreferences(
							getString(R.string.login_session_file_name),
							Context.MODE_PRIVATE);

					String user = sp.getString(getString(R.string.customer_name), userName);
					getSupportActionBar().setTitle(user);
				} catch (Exception e) {
				}
				displayView(1);
			}
		} else {
			finish();
		}

	}

	private boolean isInternet() {
		// A new detector is created on every call, so each check reflects the current connection
		// state.
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	private void displayNoInternetError() {
		
		// A dialog with no title, built from custom_dialog and showing the no-internet text; OK
		// only dismisses it.
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		final TextView dialogTextView = (TextView) customDialog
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

	private void sendForgotPIN(String number) {
		// A new receiver is registered before the service starts, so the reply on
		// FORGOT_PIN_ACTION has a listener; the progress dialog stays up until that reply arrives.
		IntentFilter intentFilter = new IntentFilter(FORGOT_PIN_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		sendForgotPinReceiver = new SendForgotPinReceiver();
		registerReceiver(sendForgotPinReceiver, intentFilter);
		Intent intent1 = new Intent(context, SendForgotPINService.class);
		intent1.putExtra("mobileNumber", number);
		intent1.putExtra("intentAction", FORGOT_PIN_ACTION);
		startService(intent1);
		displayForgotPinDialog();

	}

	private void displayForgotPinDialog() {
		forgotPinBusyDialog = new ProgressDialog(context);
		forgotPinBusyDialog.setMessage("Sending pin...");
		forgotPinBusyDialog.show();
		// Cancelling the progress dialog broadcasts an intent whose action is the PIN service
		// class name, with CATEGORY_DEFAULT added.
		forgotPinBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Intent intent = new Intent(
								"com.lanlaria.zingclubfreeapp.service.SendForgotPINService");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						sendBroadcast(intent);
					}
				});
	}

	private class SendForgotPinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the single reply: it closes the progress dialog if it is still showing,
			// displays the response extra, then unregisters itself so the next request registers a
			// fresh receiver.
			if (forgotPinBusyDialog != null && forgotPinBusyDialog.isShowing()) {
				forgotPinBusyDialog.dismiss();

			}
			displayAlert(intent.getStringExtra("response"));
			unRegisterForgotPinReceiver();
		}
	}

	private void unRegisterForgotPinReceiver() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// hence the empty catch.
			unregisterReceiver(sendForgotPinReceiver);
		} catch (Exception e) {

		}

	}

	/**
	 * Uses the same custom_dialog layout as the no-internet dialog, but shows the given text,
	 * which may be null.
	 */
	private void displayAlert(String alert) {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		final TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(alert);
		okButton.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private void switchToHomePage() {
		IntentFilter intentFilter = new IntentFilter(SWITCH_TO_HOME_PAGE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		switchToHomePageReceiver = new SwitchToHomePageReceiver();
		// Registered once from onCreate and unregistered in onDestroy.
		registerReceiver(switchToHomePageReceiver, intentFilter);

	}

	private SwitchToHomePageReceiver switchToHomePageReceiver;

	private class SwitchToHomePageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Repeats the steps back takes from a row other than home: restore the customer-name
			// title, then show the home fragment.
			selectedPosition = 0;
			try {
				SharedPreferences sp = getSharedPreferences(
						getString(R.string.login_session_file_name),
						Context.MODE_PRIVATE);

				String user = sp.getString(getString(R.string.customer_name), userName);
				getSupportActionBar().setTitle(user);
			} catch (Exception e) {
			}
			displayView(1);
		}
	}

	private void unRegisterSwitchToHomePageReceiver() {
		try {
			// Guarded for the same reason as the forgot-PIN unregister.
			unregisterReceiver(switchToHomePageReceiver);
		} catch (Exception e) {

		}

	}

	private void displayConfirmLogout() {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.log_out_custom_dialog);
		final TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.log_out_text));
		// OK blanks the session user name and member type, which ZingclubSessionActivity treats as
		// no session, and then opens FirstScreen.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear login session
				SharedPreferences sp = context.getSharedPreferences(
						getString(R.string.login_session_file_name),
						Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sp.edit();
				editor.putString(getString(R.string.user_session_name), "");
				editor.putString(getString(R.string.member_type), "");
				// apply writes to disk in the background, but the in-memory values change at once,
				// so later reads in this process see the blanks.
				editor.apply();
				customDialog.dismiss();
				Intent intent = new Intent(context, FirstScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// setFlags replaces the flags added just above, so the intent carries NEW_TASK
				// with CLEAR_TASK, which clears the existing task before FirstScreen starts.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                       | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		Button cancelButton = (Button) customDialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	
	/**
	 * Acts only when isUpdateApp is set. The dialog cannot be cancelled, and OK opens the app's
	 * store listing and finishes this activity.
	 */
	private void checkAndDisplayUpdateVersionDialog() {
		if (isUpdateApp) {
			final Dialog customDialog = new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);
			customDialog.setCancelable(false);
			final TextView dialogTextView = (TextView) customDialog
					.findViewById(R.id.dialogTextView);
			Button okButton = (Button) customDialog.findViewById(R.id.ok);
			okButton.setText("Ok");
			dialogTextView.setText("A new version of app is available in play store, please upgrade to enjoy the ZINGclub services.");
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlaria.zingclubfreeapp&hl=en")));
					finish();
				}
			});
			customDialog.show();
		}
	}

}
