/*
 * Shows two tabs that host separate beneficiary screens, an IFSC list (ViewBeneficiary) and an
 * MMID list (MMIDBeneficiary). Both tab intents carry the same user number, wallet balance and
 * viewBeneficiary flag, all read from the intent that launched this activity.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanlaria.zingclubfreeapp.R;

public class BeneficiaryTabActivity extends TabActivity {

	Context context;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tabmain);
	    // Read once and forwarded under the same "userNumber" key to both tab screens.
	    String userMobileNumber = getIntent().getStringExtra("userNumber");

        TabHost tabHost = getTabHost();

        TabHost.TabSpec ifsc = tabHost.newTabSpec("Ifsc");
        ifsc.setIndicator("Ifsc-code", getApplicationContext().getResources()
                .getDrawable(R.drawable.ic_home));
        Intent ifscIntent = new Intent(this, ViewBeneficiary.class);
        ifscIntent.putExtra("userNumber",userMobileNumber);
        ifscIntent.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
        // A missing "viewBeneficiary" extra defaults to true, and both tabs always get the same
        // value.
        ifscIntent.putExtra("viewBeneficiary", getIntent().getBooleanExtra("viewBeneficiary", true));
        ifsc.setContent(ifscIntent);



        TabHost.TabSpec mmid = tabHost.newTabSpec("MMID");
        mmid.setIndicator("MMID", getApplicationContext().getResources()
                .getDrawable(R.drawable.ic_home));
        Intent mmidIntent = new Intent(this, MMIDBeneficiary.class);
        mmidIntent.putExtra("userNumber",userMobileNumber);
        mmidIntent.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
        mmidIntent.putExtra("viewBeneficiary", getIntent().getBooleanExtra("viewBeneficiary", true));
        mmid.setContent(mmidIntent);



        // Tabs appear in the order they are added, so the IFSC tab comes first and is the one
        // showing when the screen opens.
        tabHost.addTab(ifsc);
        tabHost.addTab(mmid);
		

	}

}
