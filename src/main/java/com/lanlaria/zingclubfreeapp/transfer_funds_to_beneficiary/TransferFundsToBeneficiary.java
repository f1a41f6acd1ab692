/*
 * Builds a two-tab screen: "Ifsc-code" hosts ViewBeneficiary and "MMID" hosts MMIDBeneficiary,
 * each started from its own intent. Both tabs receive the caller's walletBalance and userNumber
 * extras unchanged, so the embedded screens start with the same account data.
 */
package com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.beneficary.MMIDBeneficiary;
import com.lanlaria.zingclubfreeapp.beneficary.ViewBeneficiary;

public class TransferFundsToBeneficiary extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		
		getIntent().getStringExtra("userNumber");
		
		TabHost tabHost = getTabHost();
		
		// Tab for IFSC code beneficiaries
		TabHost.TabSpec ifscTab = tabHost.newTabSpec("Ifsc");
		// setting Title and Icon for the Tab
		ifscTab.setIndicator("Ifsc-code", getApplicationContext().getResources().getDrawable(R.drawable.ic_home));
		Intent ifscIntent = new Intent(this, ViewBeneficiary.class);
		ifscIntent.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
		ifscIntent.putExtra("userNumber", getIntent().getStringExtra("userNumber"));
		// The intent passed to setContent is started as an activity embedded inside the tab, not
		// as a separate screen.
		ifscTab.setContent(ifscIntent);
		
		
		// Tab for MMID beneficiaries
		TabHost.TabSpec mmidTab = tabHost.newTabSpec("MMID");
		mmidTab.setIndicator("MMID", getApplicationContext().getResources().getDrawable(R.drawable.ic_home));
		Intent mmidIntent = new Intent(this, MMIDBeneficiary.class);
		mmidIntent.putExtra("userNumber", getIntent().getStringExtra("userNumber"));
		mmidIntent.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
		mmidTab.setContent(mmidIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(ifscTab);
		// Tabs appear in the order they are added, so the Ifsc tab comes first and is the one
		// shown initially.
		tabHost.addTab(mmidTab);
	}
}
