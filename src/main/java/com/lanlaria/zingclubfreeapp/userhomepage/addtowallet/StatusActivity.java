package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import android.os.Bundle;

/*
 * started by WebViewActivity with the payment status in "transStatus";
 * shown by the app's status screen, which reads "notifictionMessage"
 * */
public class StatusActivity extends com.lanlaria.zingclubfreeapp.StatusActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("notifictionMessage", getIntent().getStringExtra("transStatus"));
		super.onCreate(savedInstanceState);
	}
}
