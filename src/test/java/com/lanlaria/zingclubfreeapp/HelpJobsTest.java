/*
 * Checks, under Robolectric, that help pages open from the home button and from the side drawer,
 * that the customer-care number starts a phone call from the first, sign-up and login screens, and
 * that a push message about deleted messages becomes a notification which opens the status screen.
 * Each test acts through AppDriver, which also exposes the backend and the application, and reads
 * what is shown back through its screen() text. Calls handed to other apps collect in the driver's
 * outside list, which call() inspects after each tap.
 */
package com.lanlaria.zingclubfreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.help.AboutContent;
import com.lanlaria.zingclubfreeapp.help.TableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** Help and About, calling customer care, and the push service's "deleted messages" notice. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own driver, backend and
	 * application.
	 */
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	private final Application app = system.app;

	@Test
	public void helpFromHomeAndFromTheDrawerOpensItsPages() {
		UserPage page = system.signIn(backend.addMember("9876543210", "Asha", "secret1", 20));
		String[] names = app.getResources().getStringArray(R.array.about_name);
		String[] contents = app.getResources().getStringArray(R.array.about_content);

		system.click(page, R.id.help);
		Activity help = system.current(com.lanlaria.zingclubfreeapp.home.help.Help.class);
		// The home help screen must show the about_us string at index 4.
		assertTrue(system.screen(), system.screen().contains(app.getResources().getStringArray(R.array.about_us)[4]));
		system.pick(help.findViewById(R.id.listView1), 1);
		system.current(AboutContent.class);
		assertTrue(system.screen(), system.screen().contains(names[1] + "\n" + contents[1]));

		// Drawer item 5 loads help as a fragment in frame_container rather than as a new activity,
		// so its list is reached through the fragment's view.
		system.pick((ListView) page.findViewById(R.id.list_slidermenu), 5);
		ListView drawerHelp = page.getFragmentManager().findFragmentById(R.id.frame_container)
				.getView().findViewById(R.id.listView1);
		// On this list item 3 opens a TableList and item 0 the text page, which shows the name, a
		// newline and the content taken at the same index of the two arrays.
		system.pick(drawerHelp, 3);
		system.current(TableList.class);
		assertTrue(system.screen(), system.screen().contains(names[3]));
		system.pick(drawerHelp, 0);
		system.current(AboutContent.class);
		assertTrue(system.screen(), system.screen().contains(names[0] + "\n" + contents[0]));
	}

	@Test
	public void customerCareIsCalledFromFirstScreenSignUpAndLogin() {
		system.launch(ZingclubSessionActivity.class);
		FirstScreen first = system.current(FirstScreen.class);
		call(first);
		system.click(first, R.id.signupbutton);
		call(system.current(SignUp.class));
		system.click(first, R.id.loginbutton);
		call(system.current(Login.class));
		// Each call() adds one intent to outside, three in all.
		assertEquals(3, system.outside.size());
	}

	@Test
	public void deletedMessagesNoticeOpensStatusWithItsMessage() throws Exception {
		// The receiver takes this broadcast only from a holder of the permission, so it is granted
		// to the app before sending.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		system.settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// The expected text formats the count 3 into gcm_deleted, the same count sent as
		// total_deleted.
		String message = app.getString(R.string.gcm_deleted, 3);
		assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());

		shown.get(0).contentIntent.send(); // the member taps the notification
		system.settle();
		system.current(StatusActivity.class);
		// The status screen must show the same message as the notification.
		assertTrue(system.screen(), system.screen().contains(message));
	}

	private void call(Activity screen) {
		system.click(screen, R.id.cc_number);
		// The call intent is the last one in outside, so it belongs to the tap just made.
		Intent call = system.outside.get(system.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.zing_cc_number), call.getDataString());
	}
}
