/*
 * Builds a yes-or-no prompt that names the hotspot. Both buttons finish this activity, so pressing
 * back from ConnectToInternet does not come back to the prompt.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

/**
 * Opened by SearchForFreeWifi when the free hotspot shows up in a scan. Connect hands over to
 * ConnectToInternet, which checks the free allowance and joins the network.
 */
public class FreeWifiAvailable extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_wifi_available);
		// The name comes from the "wifi_name" entry of the "demo_wifi" preferences when one is
		// stored, and from the wifi_name string resource otherwise; FetchAdsJson reads the same
		// pair.
		String testWifi = getSharedPreferences("demo_wifi", MODE_PRIVATE)
				.getString("wifi_name", getString(R.string.wifi_name));
		TextView freeWifiText = findViewById(R.id.free_wifi_text);
		freeWifiText.setText("Free Wi-Fi \"" + testWifi + "\" is in range. Connect now?");

		Button connectButton = findViewById(R.id.connect_free_wifi);
		connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FreeWifiAvailable.this, ConnectToInternet.class));
				// Finishing right after startActivity takes this prompt off the back stack.
				finish();
			}
		});
		Button notNowButton = findViewById(R.id.not_now_free_wifi);
		notNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
