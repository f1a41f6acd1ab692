/*
 * Lets the user pick one notification option from a radio group and restores the previous choice
 * from private preferences when the screen opens. On submit it saves the checked button's id,
 * broadcasts a settings-update action and closes the screen.
 */
package com.lanlaria.zingclubfreeapp.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlaria.zingclubfreeapp.R;

public class NotificationSettings extends Activity {
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_setting);
		context = this;

		Button submit = (Button) findViewById(R.id.submit);

		final SharedPreferences sp = getSharedPreferences(getString(R.string.notification_setting_shared_preference), MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();

		// The stored value is a radio button view id; with nothing saved, it falls back to the
		// multiple-time button's id.
		RadioButton selectedRadioButton = (RadioButton) findViewById(sp.getInt(getString(R.string.selected_notification_setting), R.id.notification_multiple_time));

		// A saved id that matches no view in this layout gives null, which leaves the group as the
		// layout defines it.
		if (selectedRadioButton != null) {
			selectedRadioButton.setChecked(true);
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.notification_radio_group);
				// This is -1 when no button is checked, and that -1 is stored as is.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				editor.putInt(getString(R.string.selected_notification_setting), selectedId);
				// commit writes synchronously, so the new choice is saved before the update
				// broadcast goes out.
				editor.commit();
				updateSettingsBroadCast();
				new Settings();
				finish();
			}
		});

	}

	private void updateSettingsBroadCast() {
		Intent intent = new Intent("com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification.settingsUpdateBroadCastReceiver");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
