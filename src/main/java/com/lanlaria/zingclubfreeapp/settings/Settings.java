/*
 * onCreate fills the list from settingItems through SettingAdapter and opens a screen according to
 * the clicked position.
 */
package com.lanlaria.zingclubfreeapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.R;

/**
 * The settings list. Its one entry opens NotificationSettings.
 */
public class Settings extends Activity {

	/**
	 * An entry's order is the position the click listener checks, so adding an entry needs a
	 * matching case there.
	 */
	private final String[] settingItems = { "Notification settings" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ListView settingsList = findViewById(R.id.settings_list);
		settingsList.setAdapter(new SettingAdapter(this, R.layout.settings_row, settingItems));
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any other position is ignored.
				if (position == 0) {
					startActivity(new Intent(Settings.this, NotificationSettings.class));
				}
			}
		});
	}
}
