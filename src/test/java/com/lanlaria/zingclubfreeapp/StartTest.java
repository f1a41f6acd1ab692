package com.lanlaria.zingclubfreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Backend backend;
	private AppDriver system;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		system = new AppDriver();
	}

	@Test
	public void startWithoutSessionChecksVersionAndOpensFirstScreen() {
		system.launch(ZingclubSessionActivity.class);
		assertEquals(FirstScreen.class, system.current().getClass());
		assertTrue(backend.log.toString().contains("app_android_versions.php"));
		assertNull(AppDriver.dialog());
		assertTrue(system.screen().contains(system.current().getString(R.string.zing_cc_number)));
	}

	@Test
	public void newerVersionOnServerShowsUpgradeDialog() {
		backend.androidVersion = 2;
		system.launch(ZingclubSessionActivity.class);
		assertEquals(FirstScreen.class, system.current().getClass());
		Dialog d = AppDriver.dialog();
		assertTrue(((TextView) d.findViewById(R.id.dialogTextView)).getText().toString().contains("new version"));
	}

	@Test
	public void savedSessionOpensHomeWithBalance() {
		UserPage home = system.signIn(backend.addMember("9876543210", "Asha", "secret1", 250));
		assertTrue(system.screen(), system.screen().contains("250"));
		assertEquals(UserPage.class, system.current().getClass());
	}
}
