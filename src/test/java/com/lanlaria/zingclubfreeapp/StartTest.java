/*
 * Launches the session activity with nobody signed in and checks the app-version request against
 * backend.androidVersion. Each test sets the version before launching, then reads the current
 * screen and any dialog.
 */
package com.lanlaria.zingclubfreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;

	@Test
	public void startWithoutSessionChecksVersionAndOpensFirstScreen() {
		system.launch(ZingclubSessionActivity.class);
		assertEquals(FirstScreen.class, system.current().getClass());
		// The version request is made even with no session.
		assertTrue(backend.log.toString().contains("app_android_versions.php"));
		assertNull(AppDriver.dialog());
		assertTrue(system.screen().contains(system.current().getString(R.string.zing_cc_number)));
	}

	@Test
	public void olderVersionOnServerAsksForNoUpgrade() {
		// With version 0 no dialog appears, and the first screen still opens.
		backend.androidVersion = 0;
		system.launch(ZingclubSessionActivity.class);
		assertEquals(FirstScreen.class, system.current().getClass());
		assertNull(AppDriver.dialog());
	}

	@Test
	public void newerVersionOnServerShowsUpgradeDialog() {
		// With version 2 the upgrade dialog appears on top of the first screen.
		backend.androidVersion = 2;
		system.launch(ZingclubSessionActivity.class);
		assertEquals(FirstScreen.class, system.current().getClass());
		assertTrue(AppDriver.dialogText().contains("new version"));
	}
}
