package com.lanlaria.zingclubfreeapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.wifi_registration_check.UserWifiRegistrationTest;

/**
 * Started on every app start; does its work once per install. It tells the wifi portal that the
 * app is installed through UserWifiRegistrationTest (app_installed.php, user_mobileno "0" while
 * nobody has signed in). The flag is committed before the report starts, so it is sent at most
 * once, like the first-install wifi search in FirstScreen.
 */
public class FirstTimeInstallationService extends IntentService {

	private static final String INSTALLATION_REPORTED = "first_time_installation_reported";

	public FirstTimeInstallationService() {
		super("FirstTimeInstallationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sp = getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		if (!sp.getBoolean(INSTALLATION_REPORTED, false)) {
			sp.edit().putBoolean(INSTALLATION_REPORTED, true).commit();
			startService(new Intent(this, UserWifiRegistrationTest.class));
		}
	}
}
