/*
 * Robolectric tests that drive the app through its free-hotspot flows: the first-launch scan and
 * connect prompt, ads while connected, the usage limit with recharge, removing the hotspot, and
 * the push registration that reports the install. The helpers play the system's part. They set
 * what the shadow WifiManager reports, broadcast the matching wifi action, then call
 * system.settle() so the app's receivers and services finish before any assertion. Remaining time
 * is read from the scheduled LaunchDataUsageExpired alarm. Requests the app made are checked
 * through lines in backend.log.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.lanlaria.zingclubfreeapp.advertisements.CheckAndRemoveInternet;
import com.lanlaria.zingclubfreeapp.advertisements.CheckDisplayAd;
import com.lanlaria.zingclubfreeapp.advertisements.DisplayAdService;
import com.lanlaria.zingclubfreeapp.advertisements.DisplayAds;
import com.lanlaria.zingclubfreeapp.advertisements.FreeWifiAvailable;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.DataUsageExpired;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.LaunchDataUsageExpired;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi.RechargeForFreeWifi;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi.SelectRechargeWifiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Wifi;

/** The free wifi hotspot, its ads, usage limit and recharge, removal, and the GCM wifi registration. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
	/**
	 * The backend and app fields below are taken from this driver, so the tests and the app share
	 * the same instances.
	 */
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	private final Application app = system.app;
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * The hotspot name comes from the app's own string resource, so the tests follow whatever that
	 * resource holds.
	 */
	private final String hotspot = app.getString(R.string.wifi_name);

	/**
	 * The ad test expects the first ad to be ADS[0] and the overlay flag to be false after wifi
	 * goes off, so both are reset before each test.
	 */
	@Before
	public void setUp() {
		// a fresh process: the ad rotation and overlay flag are static
		DisplayAds.setAdNumber(0);
		DisplayAdService.isDisplayingAdd = false;
	}

	// ---- first install, search and connect ----

	@Test
	public void firstInstallFindsHotspotConnectsAndOpensSession() {
		// One unrelated network is listed alongside the hotspot, so the app has to pick the
		// hotspot out of the list by name.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet"), scan(hotspot)));
		system.launch(ZingclubSessionActivity.class);
		// Broadcasting SCAN_RESULTS_AVAILABLE is what makes the app read the results set above.
		scanned();
		assertTrue(system.screen(), system.screen().contains("Free Wi-Fi \"" + hotspot + "\" is in range"));

		system.click(system.current(FreeWifiAvailable.class), R.id.connect_free_wifi);
		assertEquals("Connected successfully", ShadowToast.getTextOfLatestToast());
		// The first element of the pair is the id of the network the app enabled; its config must
		// carry the SSID in quoted form, for example "\"" + name + "\"".
		int enabled = shadowOf(wifi).getLastEnabledNetwork().first;
		assertEquals("\"" + hotspot + "\"", shadowOf(wifi).getWifiConfiguration(enabled).SSID);

		// Joining starts the session, which records the start time and the network name and sets
		// the usage alarm. minutesLeft rounds to the nearest minute, so seconds spent by the test
		// do not matter.
		join(hotspot, enabled);
		SharedPreferences session = session();
		assertTrue(session.getLong(app.getString(R.string.wifi_session_starting_time), 0) > 0);
		assertEquals(hotspot, session.getString("last_used_wifi_name", ""));
		assertEquals(30, minutesLeft());
	}

	@Test
	public void hotspotOutOfRangeShowsNothingAndSearchRunsOncePerInstall() {
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet")));
		system.launch(ZingclubSessionActivity.class);
		scanned();
		// The hotspot is now in range, yet the second launch must still show no prompt.
		shadowOf(wifi).setScanResults(Arrays.asList(scan(hotspot)));
		system.launch(ZingclubSessionActivity.class);
		scanned();
		assertEquals(FirstScreen.class, system.current().getClass());
		// system.opened lists every screen that was opened, so this also catches a prompt that
		// appeared and then closed.
		for (Object screen : system.opened) {
			assertFalse(screen instanceof FreeWifiAvailable);
		}
	}

	@Test
	public void alreadyOnTheHotspotNoPromptIsShown() { // getSSID() is quoted
		// The device is already on the hotspot before launch, so the scan that finds it must not
		// prompt.
		on(hotspot, 7);
		shadowOf(wifi).setScanResults(Arrays.asList(scan(hotspot)));
		system.launch(ZingclubSessionActivity.class);
		scanned();
		assertEquals(FirstScreen.class, system.current().getClass());
	}

	// ---- ads while on the hotspot ----

	@Test
	public void adsShowFromTheFirstInTurnAndStopWhenWifiGoesOff() {
		system.signIn(backend.addMember("9876543210", "Asha", "secret1", 100));
		int id = saved(hotspot);
		// There are three on/off cycles. The window manager keeps every overlay it was given, so
		// the count to wait for grows as turn + 1 instead of going back to one.
		for (int turn = 0; turn < 3; turn++) {
			wifiOn();
			join(hotspot, id);
			final int shown = turn + 1;
			system.waitFor(() -> overlays() == shown);
			wifiOff();
			assertFalse(DisplayAdService.isDisplayingAdd);
		}
		// The rotation goes ADS[0], ADS[1], then back to ADS[0] on the third turn.
		assertEquals(Arrays.asList(Wifi.ADS[0], Wifi.ADS[1], Wifi.ADS[0]), adsFetched());
		// the next ad check, 50 s on, finds wifi off: no ad, no further check
		fire(alarm(CheckDisplayAd.class));
		assertEquals(3, adsFetched().size());
		assertNull(alarm(CheckDisplayAd.class));
	}

	// ---- usage limit, expiry, recharge ----

	@Test
	public void usageLimitDropsHotspotAndRechargeOpensUnpaidOrderOnGateway() {
		Backend.Member m = backend.addMember("9876543210", "Asha", "secret1", 100);
		SelectRechargeWifiService recharge = expireAndOpenRecharge(m);
		recharge.findViewById(R.id.recharge_10).performClick();
		enterNumber("9876543210");
		// For the payment the app enables the hotspot again; that id is needed to simulate joining
		// it.
		int id = shadowOf(wifi).getLastEnabledNetwork().first;
		join(hotspot, id); // reconnected for the payment: a 2 minute grant
		assertEquals(2, minutesLeft());

		RechargeForFreeWifi gateway = system.current(RechargeForFreeWifi.class);
		// Exactly one order exists for the member, and its id must be the one handed to the
		// gateway screen.
		assertEquals(1, Wifi.orders(m).size());
		Wifi.Order order = Wifi.orders(m).values().iterator().next();
		assertEquals(10, order.amount);
		assertFalse(order.paid);
		assertEquals(order.id, gateway.getIntent().getStringExtra("order_id"));
		assertTrue(backend.log.toString().contains("GetRSA_wifi.php"));
		// the gateway ends on the failure page: the expiry screen again, the allowance unchanged
		assertTrue(backend.log.toString().contains("wifi_recharge_failure.php"));
		assertEquals(DataUsageExpired.class, system.current().getClass());
		// The allowance still holds the 2-minute payment grant, because the failure page added
		// nothing.
		assertEquals(2, session().getInt(app.getString(R.string.total_wifi_duration), 0));
	}

	@Test
	public void paidRechargeGivesItsTimeAndJoinsTheHotspotAgain() {
		final Backend.Member m = backend.addMember("9876543210", "Asha", "secret1", 100);
		SelectRechargeWifiService recharge = expireAndOpenRecharge(m);
		// the member pays on the gateway's page: test code alone marks the order paid
		final Backend.Endpoint open = backend.endpoint("/mobile_app/wifi_recharge.php");
		// The route wraps the original endpoint. It lets that endpoint create the order, then
		// marks the order paid before the id goes back to the app, so the rest of the flow sees a
		// paid order.
		backend.route("/mobile_app/wifi_recharge.php", r -> {
			String id = open.answer(r);
			Wifi.orders(m).get(id).paid = true;
			return id;
		});
		recharge.findViewById(R.id.recharge_20).performClick();
		enterNumber("9876543210");
		join(hotspot, shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(backend.log.toString().contains("wifi_recharge_success.php"));
		// The prefs key is the same one that stayed at 2 in the failure case, so this change comes
		// from the paid order.
		assertEquals(3, session().getInt(app.getString(R.string.total_wifi_duration), 0));
		// After success the app enables the hotspot again, and this is the id it chose.
		int again = shadowOf(wifi).getLastEnabledNetwork().first;
		assertEquals("\"" + hotspot + "\"", shadowOf(wifi).getWifiConfiguration(again).SSID);
		join(hotspot, again);
		assertEquals(3, minutesLeft());
		assertEquals(1, Wifi.orders(m).size()); // the finished recharge screens no longer listen
	}

	@Test
	public void leavingTheHotspotCountsTheSessionAndJoiningAgainSetsWhatRemains() {
		system.signIn(backend.addMember("9876543210", "Asha", "secret1", 100));
		int id = saved(hotspot);
		wifiOn();
		join(hotspot, id);
		// Waiting over one second makes sure at least one whole second is counted as used.
		AppDriver.pause(1100);
		wifiOff();
		// Leaving the hotspot cancels the usage alarm.
		assertNull(usageAlarm());
		long used = session().getLong(app.getString(R.string.last_wifi_session_duration), 0);
		assertTrue(String.valueOf(used), used >= 1);
		wifiOn();
		join(hotspot, id);
		// The alarm should fall 30 minutes minus the seconds used ahead of now. For example, 1 s
		// used gives 1799 s, within a tolerance of 1.5 s.
		assertEquals(30 * 60 - used, (usageAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0, 1.5);
	}

	@Test
	public void refusedOrderSaysUnableToFetch() { // "false" came with a line end
		SelectRechargeWifiService recharge = expireAndOpenRecharge(backend.addMember("9876543210", "Asha", "secret1", 100));
		recharge.findViewById(R.id.recharge_20).performClick();
		// The number differs from the member's, and the app must report no transaction id and open
		// no gateway.
		enterNumber("9000000001");
		join(hotspot, shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Unable to fetch transaction id", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.log.toString().contains("wifi_recharge.php"));
		assertNotOpened(RechargeForFreeWifi.class);
	}

	@Test
	public void orderRequestThatCannotBeSentEndsInsteadOfRetryingForever() {
		SelectRechargeWifiService recharge = expireAndOpenRecharge(backend.addMember("9876543210", "Asha", "secret1", 100));
		recharge.findViewById(R.id.recharge_10).performClick();
		enterNumber("98765 4321"); // ten characters, but no valid URL
		join(hotspot, shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("Unable to fetch transaction id", ShadowToast.getTextOfLatestToast());
		assertNotOpened(RechargeForFreeWifi.class);
	}

	// ---- remove the hotspot ----

	@Test
	public void removingTheHotspotForgetsItAndKeepsOtherNetworks() {
		system.signIn(backend.addMember("9876543210", "Asha", "secret1", 100));
		// A second saved network checks that only the hotspot is removed.
		saved("HomeNet");
		int id = saved(hotspot);
		wifiOn();
		join(hotspot, id);
		// nothing in the app starts CheckAndRemoveInternet: the test starts it
		system.runService(new Intent(app, CheckAndRemoveInternet.class));
		system.settle();
		List<String> left = new ArrayList<>();
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			left.add(c.SSID);
		}
		// Configured SSIDs are kept in quoted form.
		assertEquals(Arrays.asList("\"HomeNet\""), left);
		assertFalse(wifi.isWifiEnabled());
		// The default is null, so "" shows the name was set to empty rather than never written.
		assertEquals("", session().getString("last_used_wifi_name", null));
	}

	// ---- GCM "wifi registration" ----

	@Test
	public void firstLoginGetsTheWifiRegistrationPushThatReportsTheInstall() {
		Backend.Member m = backend.addMember("9876543210", "Asha", "secret1", 100);
		system.launch(ZingclubSessionActivity.class);
		assertTrue(backend.log.toString().contains("app_installed.php {user_mobileno=0")); // refused: nobody signed in
		system.click(system.current(FirstScreen.class), R.id.loginbutton);
		Login login = system.current(Login.class);
		AppDriver.type(login, R.id.user_name, m.mobile);
		AppDriver.type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// The test waits until the backend has recorded exactly one install for this member.
		system.waitFor(() -> Wifi.installs(m) == 1);
		assertTrue(backend.log.toString().contains("app_installed.php {user_mobileno=" + m.mobile));
	}

	// ---- the system's part: wifi, scans, alarms ----

	private static ScanResult scan(String ssid) {
		// Only the SSID is set, unquoted, which is how scan results report it.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	private void scanned() {
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		system.settle();
	}

	private int saved(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		// WifiConfiguration stores the SSID quoted. The id returned by addNetwork is what the join
		// calls need.
		c.SSID = "\"" + ssid + "\"";
		return wifi.addNetwork(c);
	}

	/** The device is on this network (null: on none). */
	private void on(String ssid, int networkId) {
		// A new blank info. When ssid is null it stays blank, so the device reads as on no
		// network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setNetworkId(networkId);
			// The COMPLETED supplicant state makes the connection look established.
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		}
		shadowOf(wifi).setConnectionInfo(info);
	}

	private void join(String ssid, int networkId) {
		// Connection info is set before the broadcast, so receivers read the new network when they
		// handle it.
		on(ssid, networkId);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		system.settle();
	}

	private void wifiOn() {
		wifi.setWifiEnabled(true);
		// Wifi is on but no network is joined yet; join() does the joining.
		on(null, -1);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		system.settle();
	}

	private void wifiOff() {
		wifi.setWifiEnabled(false);
		// Connection info is cleared along with disabling wifi, so the app sees no network.
		on(null, -1);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		system.settle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for this service, if any. */
	private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> service) {
		// The alarm is matched by the class name of its saved intent's target component. The first
		// match is returned, or null if there is none.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				return a;
			}
		}
		return null;
	}

	/** The usage alarm, which the system would fire when the free time is used up. */
	private ShadowAlarmManager.ScheduledAlarm usageAlarm() {
		return alarm(LaunchDataUsageExpired.class);
	}

	private long minutesLeft() {
		// Rounding to the nearest minute, an alarm 1,799,400 ms ahead gives 29.99, which rounds to
		// 30.
		return Math.round((usageAlarm().triggerAtTime - System.currentTimeMillis()) / 60000.0);
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Firing an alarm stands in for time passing. Settling lets the service it starts run to
		// the end.
		alarms().fireAlarm(alarm);
		system.settle();
	}

	/** A member on the hotspot uses up the free time and picks Recharge on the expiry alert. */
	private SelectRechargeWifiService expireAndOpenRecharge(Backend.Member m) {
		system.signIn(m);
		int id = saved(hotspot);
		wifiOn();
		join(hotspot, id);
		// Firing the usage alarm ends the free time at once, without waiting 30 minutes.
		fire(usageAlarm());
		system.current(DataUsageExpired.class);
		AlertDialog alert = (AlertDialog) AppDriver.dialog();
		assertTrue(system.screen(), system.screen().contains("Free wifi usage has been expired"));
		assertTrue(wifi.getConfiguredNetworks().isEmpty()); // the hotspot is dropped
		// Recharge is the negative button of the expiry alert.
		system.click(alert.getButton(AlertDialog.BUTTON_NEGATIVE));
		return system.current(SelectRechargeWifiService.class);
	}

	private void enterNumber(String number) {
		AlertDialog ask = (AlertDialog) AppDriver.dialog();
		// The first EditText in the dialog's view tree is the number field.
		find(ask.getWindow().getDecorView(), EditText.class).setText(number);
		system.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	// ---- what the member sees, what the stand-in served ----

	private SharedPreferences session() {
		return app.getSharedPreferences(app.getString(R.string.wifi_data_session), Context.MODE_PRIVATE);
	}

	/** The ad overlays put on screen so far (the stand-in of the window manager keeps them all). */
	private int overlays() {
		// Overlays are counted as window views that contain the banner image.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		int n = 0;
		for (View v : windows.getViews()) {
			n += v.findViewById(R.id.show_image_banner) != null ? 1 : 0;
		}
		return n;
	}

	private List<String> adsFetched() {
		List<String> ads = new ArrayList<>();
		// Only lines starting with "GET " that name an ad count, in log order. A line naming more
		// than one ad adds one entry for each ad.
		for (String line : new ArrayList<>(backend.log)) {
			for (String ad : Wifi.ADS) {
				if (line.startsWith("GET ") && line.contains(ad)) {
					ads.add(ad);
				}
			}
		}
		return ads;
	}

	private void assertNotOpened(Class<?> screen) {
		for (Object a : system.opened) {
			// Every screen opened is checked, not just the current one.
			assertFalse(screen.getSimpleName() + " opened", screen.isInstance(a));
		}
	}

}
