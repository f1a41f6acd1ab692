/*
 * Checks the transaction history, the profile form, location-based offer notifications and the
 * setting that turns them off, through AppDriver under Robolectric. setUp and tearDown reset the
 * static running flag of the location service and a system property for spinner behaviour, since
 * both outlive a single test. Radios and position are simulated through Robolectric shadows of the
 * wifi and location managers, and each change is followed by settle so services and receivers have
 * run before the assertions. Notifications and alarms are then read back from the shadows of their
 * managers.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.TransferFundsToBeneficiary;
import com.lanlaria.zingclubfreeapp.home.transactiondetails.TransactionDetailsMainActivity;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification;
import com.lanlaria.zingclubfreeapp.notification.DisplayLocationBasedNotification;
import com.lanlaria.zingclubfreeapp.notification.SearchLocationForNotification;
import com.lanlaria.zingclubfreeapp.settings.NotificationSettings;
import com.lanlaria.zingclubfreeapp.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import backend.Backend;
import backend.Transfers;

/** Transaction history, profile, location offer notifications and their setting. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
	/**
	 * Read by Robolectric; set only for this class and cleared after each test.
	 */
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
	private final AppDriver system = new AppDriver();
	private final Application app = system.app;
	private final Backend backend = system.backend;
	private final Backend.Member asha = backend.addMember("9876543210", "Asha", "secret1", 250);
	private final LocationManager location = app.getSystemService(LocationManager.class);

	@Before
	public void setUp() {
		CheckAndSearchForLocationNotification.isServiceRunning = false; // a fresh process
		// Android tells a spinner's listener of a change after layout; Robolectric's default calls it
		// within every setSelection, so UpdateProfile's listener, which sets the selection, recurses.
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void tearDown() {
		System.clearProperty(REAL_SPINNER);
		// Reset again so a service flag left set by this test does not carry into the next one.
		CheckAndSearchForLocationNotification.isServiceRunning = false;
	}

	// ---- helpers ----

	private void tapItem(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// A fresh row from the adapter stands for the tapped view and the position doubles as the
		// id; settle then runs what the click started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		system.settle();
	}

	private String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private String error(Activity a, int id) {
		// String.valueOf turns a missing error into "null" rather than throwing.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> profile() {
		// The saved profile sits in the member's data under "profile" as a string map.
		return (Map<String, String>) asha.data.get("profile");
	}

	/** The member switches wifi and location; the system tells the manifest's receivers. */
	private void switchRadios(boolean on) {
		app.getSystemService(WifiManager.class).setWifiEnabled(on);
		shadowOf(location).setLocationEnabled(on);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// Settling between the radio change and the broadcast lets the receivers see the new
		// state.
		system.settle();
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		system.settle();
	}

	private void arriveAt(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The fix is stamped with the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(here);
		system.settle();
	}

	private int notificationCount() {
		return shadowOf(app.getSystemService(NotificationManager.class)).size();
	}

	// ---- transaction history ----

	@Test
	public void historyListsWhatTheJobsRecordedByOutcome() {
		// Enough for both the 100 payment and the 1500 transfer.
		asha.balance = 2000;
		Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		UserPage home = system.signIn(asha);
		// paid at the cafe: approved by the merchant, with 5% cash back for a free member
		system.click(home, R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		type(pay, R.id.merchant_id, "M2001");
		type(pay, R.id.amount, "100");
		system.click(pay, R.id.pay);
		((EditText) AppDriver.dialog().findViewById(R.id.otp)).setText(backend.sms.get("pay_to_merchant:" + asha.mobile));
		system.click(AppDriver.dialog(), R.id.submit);
		system.click(AppDriver.dialog(), R.id.ok);
		// a first transfer above the new beneficiary's limit: pending, then refused on the requery
		system.click(home, R.id.transfer_to_beneficiary);
		ListView beneficiaries = system.openTab(system.current(TransferFundsToBeneficiary.class), 0).findViewById(R.id.list);
		system.pick(beneficiaries, 0);
		SelectAmountAndTransferToBeneficiary transfer = system.current(SelectAmountAndTransferToBeneficiary.class);
		type(transfer, R.id.amount, "1500");
		system.click(transfer, R.id.pay);
		ReflectionHelpers.setField(transfer, "requeryTImer", 1); // the 90 s countdown runs on the wall clock
		// Polls until the failure dialog appears after the countdown ends.
		system.waitFor(() -> AppDriver.dialog() != null && AppDriver.dialogText().startsWith("Transaction failed"));
		// 2000 less 100 plus 5 cash back is 1905, so the refused 1500 is no longer held.
		assertEquals(1905, asha.balance, 0);

		system.click(home, R.id.my_transaction);
		TransactionDetailsMainActivity history = system.current(TransactionDetailsMainActivity.class);
		String success = system.screen();
		assertTrue(success, success.contains("Green Leaf Cafe") && success.contains("\u20B9100") && success.contains("Success"));
		// The success tab lists only the merchant payment, not the transfer.
		assertFalse(success, success.contains("Ravi Kumar"));
		system.click(history, R.id.pending_txn_tab);
		assertTrue(system.screen(), system.screen().contains("No Pending transactions found"));
		system.click(history, R.id.failure_txn_tab);
		assertTrue(system.screen(), system.screen().contains("Ravi Kumar") && system.screen().contains("\u20B91500") && system.screen().contains("Failed"));
		system.click(history, R.id.cash_back_txn_tab);
		String cashBack = system.screen();
		// The cash-back tab lists the merchant's 5 and not the transfer.
		assertTrue(cashBack, cashBack.contains("Green Leaf Cafe") && cashBack.contains("\u20B95") && !cashBack.contains("Ravi Kumar"));
	}

	// ---- update profile ----

	@Test
	public void profileLoadsIsEditedAndReopensWithTheNewValues() {
		UserPage home = system.signIn(asha);
		// Drawer item 0 shows the profile form inside the home screen, filled from the saved
		// profile.
		tapItem(home, R.id.list_slidermenu, 0);
		assertEquals("Asha", field(home, R.id.nameId));

		type(home, R.id.nameId, "Asha Rao");
		type(home, R.id.mobileId, "9123456780");
		type(home, R.id.mailId, "asha@example.com");
		type(home, R.id.addressId, "12 Lake Road");
		home.findViewById(R.id.dobId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 4 is May and the field later reads 1990-05-12.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) home.findViewById(R.id.gender)).setSelection(2); // Mrs
		// Lets the spinner's listener run after the selection, as the property set in setUp
		// arranges.
		system.settle();
		system.click(home, R.id.update_profile);

		assertEquals("Your profile updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Female", profile().get("gender"));
		// The expected age is the current year minus 1990, as a string.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), profile().get("age"));

		tapItem(home, R.id.list_slidermenu, 1);
		// Going to item 1 and back rebuilds the form from the saved profile.
		tapItem(home, R.id.list_slidermenu, 0);
		assertEquals("Asha Rao", field(home, R.id.nameId));
		assertEquals("9123456780", field(home, R.id.mobileId));
		assertEquals("asha@example.com", field(home, R.id.mailId));
		assertEquals("1990-05-12", field(home, R.id.dobId));
		assertEquals("12 Lake Road", field(home, R.id.addressId));
		assertEquals("Mrs", ((Spinner) home.findViewById(R.id.gender)).getSelectedItem());
	}

	@Test
	public void profileFormRefusesBadFieldsAndShowsTheServersRefusal() {
		UserPage home = system.signIn(asha);
		tapItem(home, R.id.list_slidermenu, 0);
		type(home, R.id.mailId, "asha@");
		type(home, R.id.mobileId, "98765");
		system.click(home, R.id.update_profile);
		assertEquals("Please enter valid email-id", error(home, R.id.mailId));
		// Both fields are checked on one tap, so both errors show together.
		assertEquals("Please enter valid 10 digit mobile number", error(home, R.id.mobileId));

		type(home, R.id.mailId, "asha@example.com"); // the alternate number is left empty
		system.click(home, R.id.update_profile);
		assertEquals("Please enter valid 10 digit mobile number", error(home, R.id.mobileId));
		// The refusal happens on the form, so no update request reaches the backend log.
		assertFalse(backend.log.toString(), backend.log.toString().contains("update_profile.php"));

		type(home, R.id.mobileId, "9123456780");
		type(home, R.id.nameId, ""); // the stand-in answers "Name is required"
		system.click(home, R.id.update_profile);
		// The backend's refusal shows only as a general toast, and the saved name is unchanged.
		assertEquals("Something went wrong! Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals("Asha", profile().get("name"));
	}

	// ---- location offer notifications and the receivers ----

	@Test
	public void nearbyOffersArriveAsANotificationThatListsThem() throws Exception {
		system.signIn(asha);
		switchRadios(true);
		// Turning both radios on starts the search service.
		assertTrue(system.running(SearchLocationForNotification.class));

		arriveAt(12.9720, 77.5950);
		assertEquals(1, notificationCount());
		// The search sends the reached latitude to the backend.
		assertTrue(backend.log.toString().contains("latitude=12.972"));
		// every hour: the search rests until the hour is over, and an alarm restarts it then
		assertFalse(system.running(SearchLocationForNotification.class));
		// The next alarm must lie between 58 and 60 minutes ahead; the lower bound leaves room for
		// time spent in the test.
		long wait = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime
				- System.currentTimeMillis();
		assertTrue(String.valueOf(wait), wait > 58 * 60000 && wait <= 60 * 60000);

		// Sends the notification's intent as a tap would.
		shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send(app, 0, null);
		system.settle();
		system.current(DisplayLocationBasedNotification.class);
		String offers = system.screen();
		// Only offers near the reached point are listed.
		assertTrue(offers, offers.contains("Coffee Corner") && offers.contains("Page Turners"));
		assertFalse(offers, offers.contains("Step Up Shoes"));
	}

	@Test
	public void receiversStopTheSearchWhenWifiAndLocationGoOff() {
		system.signIn(asha);
		switchRadios(true);
		assertTrue(CheckAndSearchForLocationNotification.isServiceRunning);
		// Exactly one location listener is registered while the search runs.
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());

		switchRadios(false);
		assertFalse(CheckAndSearchForLocationNotification.isServiceRunning);
		assertFalse(system.running(CheckAndSearchForLocationNotification.class));
		// Turning the radios off clears the static flag, stops the service and removes the
		// listener.
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
	}

	// ---- notification setting ----

	@Test
	public void neverChosenFromTheMenuIsKeptAndStopsTheNotifications() {
		UserPage home = system.signIn(asha);
		switchRadios(true);
		shadowOf(home).clickMenuItem(R.id.action_settings);
		system.settle();
		tapItem(system.current(Settings.class), R.id.settings_list, 0);
		NotificationSettings choice = system.current(NotificationSettings.class);
		// Every hour is the choice shown before anything is saved.
		assertTrue(system.screen(), system.screen().contains("[x] Every hour"));
		choice.findViewById(R.id.no_notification).performClick();
		system.click(choice, R.id.submit);
		// Submitting closes the settings screen.
		assertTrue(choice.isFinishing());

		assertFalse(system.running(SearchLocationForNotification.class));
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		arriveAt(12.9720, 77.5950);
		// With Never kept, reaching the same point gives no notification.
		assertEquals(0, notificationCount());

		shadowOf(home).clickMenuItem(R.id.action_settings);
		system.settle();
		tapItem(system.current(Settings.class), R.id.settings_list, 0);
		// The choice is kept and shown again when the screen reopens.
		assertTrue(system.screen(), system.screen().contains("[x] Never"));
	}
}
