/*
 * Routes app start by the stored login session: if the session user name or member type is blank,
 * it opens CheckForAppUpdatesActivity; otherwise it opens GetUserDetailsAndLogin with the stored
 * user as userNumber. In both cases this activity finishes and FirstTimeInstallationService is
 * started.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanlaria.zingclubfreeapp.service.FirstTimeInstallationService;

public class ZingclubSessionActivity extends Activity {
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		

		SharedPreferences sp = getSharedPreferences(
				getString(R.string.login_session_file_name),
				Context.MODE_PRIVATE);

		String user = sp.getString(getString(R.string.user_session_name), "");
		String memberType = sp.getString(getString(R.string.member_type), "");
		System.out.println("user string length is:" + user.length() + ","
				+ user);
		
		if (user.equals("") || user.length() < 1 || memberType.equals("") || memberType.length() < 1) {
			// finish only marks the activity to end; the code after it still runs, including the
			// startService call below.
			finish();
			Intent intent = new Intent(this, CheckForAppUpdatesActivity.class);
			intent.putExtra("userName", user);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, GetUserDetailsAndLogin.class);
			intent.putExtra("userNumber", user);
			startActivity(intent);
			finish();
		}
		
		startService(new Intent(this, FirstTimeInstallationService.class));
		
	}
}
