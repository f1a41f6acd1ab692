/*
 * Shows the text passed in the "result" extra in a modal dialog and closes the activity once the
 * user taps Ok.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.kioskrecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class DisplayKioskRechargeSuccessState extends Activity {
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String response = getIntent().getStringExtra("result");
		displayRechargeSuccess(response);
	}
	
	private void displayRechargeSuccess(String response){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Not cancelable, so back presses or outside taps cannot close the dialog and leave an
		// empty activity open; Ok is the only exit and it also finishes the activity.
		dialog.setCancelable(false);
		dialog.setMessage(response);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				finish();
				
			}
		});
		dialog.create().show();
	}
	
	

}
