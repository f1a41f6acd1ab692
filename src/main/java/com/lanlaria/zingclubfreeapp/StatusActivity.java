/*
 * Displays a single message, taken from the launching intent's 'notifictionMessage' extra, in one
 * text view; when the extra is absent the text view is left empty.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StatusActivity extends Activity {
	private TextView notification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_message);
		notification = (TextView) findViewById(R.id.notification);
		String message = getIntent().getStringExtra("notifictionMessage");
		notification.setText(message);
	}

}
