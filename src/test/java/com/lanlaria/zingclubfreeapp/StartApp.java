package com.lanlaria.zingclubfreeapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the backend stand-in, then the launcher activity with the system's
 * part played by AppDriver, then what the screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppDriver system = new AppDriver();
		system.launch(ZingclubSessionActivity.class);
		System.out.println("\n======== what the screen shows ========\n" + system.screen());
	}
}
