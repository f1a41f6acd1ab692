/*
 * Shows a screen whose only tab hosts the AffiliatedOffersShops activity, and passes on the user
 * number and wallet balance that this activity was started with.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanlaria.zingclubfreeapp.R;

public class OffersTabActivity extends TabActivity {
	Context context;
	String usernumbers,walletBalance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		TabHost tabHost = getTabHost();
		context=this;
		// Missing extras leave these fields null, and they are forwarded to the tab's activity as
		// null.
		try{
			usernumbers=getIntent().getStringExtra("userNumber");
			walletBalance=getIntent().getStringExtra("walletBalance");
		}catch(Exception e){
			e.printStackTrace();
		}

		// Tab for Home
		TabHost.TabSpec homespec = tabHost.newTabSpec("ZING WALLET OFFERS");
		// setting Title and Icon for the Tab
		homespec.setIndicator("ZING WALLET OFFERS",
				getApplicationContext().getResources().getDrawable(R.drawable.ic_home));
		// The tab's content is a whole activity, so its extras must be placed on this intent
		// before setContent.
		Intent homeIntent = new Intent(context,AffiliatedOffersShops.class);
		homeIntent.putExtra("userNumber",usernumbers);
		homeIntent.putExtra("walletBalance", walletBalance);
		homespec.setContent(homeIntent);

		// adding all TabSpec to TabHost

		tabHost.addTab(homespec); // Adding Home tab

	}
}
