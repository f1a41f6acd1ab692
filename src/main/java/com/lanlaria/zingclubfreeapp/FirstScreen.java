/*
 * Landing screen offering sign up, login and a tap-to-call customer care number. Two extras from
 * the launching intent steer it. isUpdateApp shows a blocking dialog that sends the user to the
 * store listing. display_login_text (kept in connectInternet) shows a notice, is passed on to
 * SignUp and Login, and makes onPause force the internet off. isLogging lets the button handlers
 * keep the connection while the user moves on; onResume clears it. On first install it also starts
 * the SearchForFreeWifi service once.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.advertisements.SearchForFreeWifi;
import com.lanlaria.zingclubfreeapp.models.InternetClass;

public class FirstScreen extends ActionBarActivity
{
	private Context context;
	private boolean isUpdateApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_screen);
		context=this;
		// Field initializers run when the object is constructed, before onCreate, so the false at
		// the declaration below does not overwrite this value.
		connectInternet = setLoginNeededText();
		isUpdateApp=getIntent().getBooleanExtra("isUpdateApp", false);
		// Runs before the buttons are wired, so when an update is flagged the non-cancelable
		// dialog covers the screen first.
		checkAndDisplayUpdateVersionDialog();
		// Starts the wifi search service only on the first launch after install.
		checkForInternetFirstTimeInstall();
		Button b1=(Button)findViewById(R.id.signupbutton);
		Button b2=(Button)findViewById(R.id.loginbutton);
		
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Tells onPause that the user is moving on to sign up or login, so the connection
				// is kept. It is cleared again in onResume when the user comes back.
				isLogging = true;
				Intent signupintent = new Intent(context, SignUp.class);
				// Forwards the same flag so the next screen knows the connection is meant to be
				// temporary.
				signupintent.putExtra("connect_internet", connectInternet);
				startActivity(signupintent);
			}
		});
		
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				isLogging = true;
				Intent loginintent = new Intent(context, Login.class);
				loginintent.putExtra("connect_internet", connectInternet);
				startActivity(loginintent);
			}
		});
		// The notice is hidden in the layout by default and is shown only when the flag came in
		// true.
		if (connectInternet) {
			TextView text = (TextView) findViewById(R.id.login_needed_text);
			text.setVisibility(TextView.VISIBLE);
		}
		setCallCustomerCareNumberListeners();
	}
	private boolean connectInternet = false;
	private boolean isLogging = false;

	private boolean setLoginNeededText() {
		boolean retval = false;
		try {
			retval = getIntent().getBooleanExtra("display_login_text", false);
		} catch (Exception e) {}
		return retval;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs after onCreate, and clears the flag whenever the user comes back from SignUp
		// or Login.
		isLogging = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// internet is switched off unless the user moved on to sign up or login
		if (connectInternet && (!isLogging)) {
			new InternetClass().disconnectInternetForce(this.context);
		}
	}

	private void displayInternetDisconnectError() {
		System.out.println("inside displayInternetDisconnect error dialog");
		AlertDialog.Builder internetDisconnectErrorDialog = new AlertDialog.Builder(context);
    	internetDisconnectErrorDialog.setMessage("Your internet connection will be disconnected");
    	
    	internetDisconnectErrorDialog.setPositiveButton("Stay", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
    	internetDisconnectErrorDialog.setNegativeButton("Leave", new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getSharedPreferences("demo_wifi", Context.MODE_PRIVATE);
				String testWifi = sp.getString("wifi_name", getString(R.string.wifi_name));
				String connectedWifi = null;
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						NetworkInfo.DetailedState theState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
						if (theState == NetworkInfo.DetailedState.CONNECTED || theState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
							connectedWifi = wifiInfo.getSSID();
						}
					}
					System.out.println("connected wifi name is::::::::::" + connectedWifi);
					getSharedPreferences("demo_wifi_user_details", Context.MODE_PRIVATE);
					// forget the network only when connected to the demo wifi
					if (connectedWifi != null && testWifi != null && connectedWifi.equals(testWifi)) {
						wifiManager.disconnect();
						wifiManager.removeNetwork(wifiInfo.getNetworkId());
						wifiManager.saveConfiguration();
					}
				}
				finish();
			}
		});
		internetDisconnectErrorDialog.create().show();
	}

	// check whether the first time app has been installed
	// if first time install, then start the service to scan for wifi and connect
	private void checkForInternetFirstTimeInstall() {
		SharedPreferences sp = getSharedPreferences(getString(R.string.wifi_data_session), Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		// A missing key reads as true, so the first launch takes this branch; the key is then set
		// to false and committed synchronously before the service starts, so later launches skip
		// it.
		boolean isFirstTime = sp.getBoolean(getString(R.string.first_time_install_wifi_check), true);
		if (isFirstTime) {
			spe.putBoolean(getString(R.string.first_time_install_wifi_check), false);
			spe.commit();
			Intent theIntent = new Intent(context, SearchForFreeWifi.class);
			startService(theIntent);
		}
	}

	private void setCallCustomerCareNumberListeners() {
		TextView customerCareNumberTextView=(TextView)findViewById(R.id.cc_number);
		customerCareNumberTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent callit = new Intent(Intent.ACTION_CALL);
				callit.setData(Uri.parse("tel:"+getString(R.string.zing_cc_number)));
				startActivity(callit);
			}
		});
	}
	private void checkAndDisplayUpdateVersionDialog()
	{
		if(isUpdateApp)
		{
			final Dialog customDialog=new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);
			// Not cancelable, so the only exit is Ok, which opens the store page and finishes this
			// screen, and the user cannot reach sign up or login while an update is flagged.
			customDialog.setCancelable(false);
			TextView dialogTextView=(TextView) customDialog.findViewById(R.id.dialogTextView);
			Button okButton=(Button) customDialog.findViewById(R.id.ok);
			okButton.setText("Ok");
			dialogTextView.setText("A new version of app is available in play store, please upgrade to enjoy the Wavepoint services.");
			okButton.setOnClickListener(new OnClickListener() {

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
