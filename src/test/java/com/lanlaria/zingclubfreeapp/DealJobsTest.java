/*
 * Drives the deal and offer screens end to end under Robolectric: each test signs Asha in through
 * AppDriver, taps, types and feeds GPS fixes, then checks the screen dump, toasts, dialogs and the
 * backend's wallet balance, transactions, sent codes and request log. The helpers at the bottom
 * build member actions from AppDriver calls, and each one ends in settle, so started activities,
 * services and posted work have run before the next assertion. A fix is only simulated after the
 * screen that listens for location is open, since an earlier fix would reach no listener.
 * shortenCountdown cuts the OTP pages' requery countdown so requery paths finish inside the waits.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.text;
import static com.lanlaria.zingclubfreeapp.AppDriver.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanlaria.zingclubfreeapp.home.deals_nearer.DealsNearer;
import com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplayDealsNearerOTPPage;
import com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplaySpecificNearerDeals;
import com.lanlaria.zingclubfreeapp.home.deals_online.DealsOnline;
import com.lanlaria.zingclubfreeapp.home.deals_online.DisplaySpecificOnlineDeals;
import com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsOnlineOTP;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.home.searchoffers.AffiliatedOffersShops;
import com.lanlaria.zingclubfreeapp.home.searchoffers.DisplaySpecificPlace;
import com.lanlaria.zingclubfreeapp.home.searchoffers.OffersTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Deals online, deals near me, offers near me, reporting and blocking a merchant. */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {
	/** Where the phone is: central Bengaluru, near the stand-in's seed outlets (one more is in Mumbai). */
	private static final double LAT = 12.9716, LNG = 77.5946;
	/**
	 * Each test gets its own driver, whose constructor resets the backend and clears queued
	 * WebView posts, so no backend state carries over between tests.
	 */
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	/**
	 * The shadow of the app's LocationManager; tests switch providers on or off and push fixes
	 * through it.
	 */
	private final ShadowLocationManager gps = shadowOf((LocationManager) system.app.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * Asha starts with 500 in the wallet; the expected balances follow from it, for example 500 -
	 * 99 = 401 after the online pizza deal and 500 - 49 = 451 after the Green Leaf Cafe deal.
	 */
	private final Backend.Member asha = backend.addMember("9876543210", "Asha", "secret1", 500);

	@Before
	public void setUp() {
		// Both providers are on by default; the no-location test turns them off again before
		// signing in.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	// ---- deals online ----

	@Test
	public void dealsOnlineListSearchAndBuyWithResentOtp() {
		system.click(system.signIn(asha), R.id.dealsOnline);
		DealsOnline deals = system.current(DealsOnline.class);
		String list = system.screen();
		assertTrue(list, list.contains("Movie tickets 2 for 1") && list.contains("Pizza combo meal"));
		// The first grid cell's ImageView, found by walking its view tree for the first ImageView.
		ImageView picture = AppDriver.find(((AdapterView<?>) deals.findViewById(R.id.amounts_grid)).getChildAt(0), ImageView.class);
		// The picture can still be missing after the first settle, so AppDriver.waitFor keeps
		// settling for up to 10 s until the cell has a drawable.
		system.waitFor(() -> picture.getDrawable() != null); // the deal's picture, served by the stand-in
		// The private type helper settles after setting the text, so the filtered grid is what the
		// next screen dump shows.
		type(deals, R.id.search, "pizza");
		assertFalse(system.screen().contains("Movie tickets"));
		tap(deals.findViewById(R.id.amounts_grid), 0);

		DisplaySpecificOnlineDeals deal = system.current(DisplaySpecificOnlineDeals.class);
		assertEquals("Buy deal @ Rs.99", text(deal, R.id.dealsCost));
		system.click(deal, R.id.buyDeals);
		SubmitDealsOnlineOTP otpPage = system.current(SubmitDealsOnlineOTP.class);
		system.click(otpPage, R.id.resend);
		assertEquals("OTP has been sent successfully", ShadowToast.getTextOfLatestToast());
		// One OTP request from Buy and one from Resend, so exactly two log lines carry the
		// deals_online tag.
		assertEquals(2, backend.log.stream().filter(l -> l.contains("(deals_online)")).count());
		// The code the backend texted to Asha, stored under "deals_online:" plus her mobile
		// number.
		type(otpPage, R.id.otp, backend.sms.get("deals_online:" + asha.mobile));
		system.click(otpPage, R.id.submit);

		assertEquals(UserPage.class, system.current().getClass());
		assertEquals("You will get your code soon...", ShadowToast.getTextOfLatestToast());
		// 500 - 99 = 401, matching the 99 recorded on the last transaction.
		assertEquals(401, asha.balance, 0.001);
		assertEquals("Success", lastTxn().status);
		assertEquals(99, lastTxn().amount, 0.001);
	}

	@Test
	public void wrongDealOtpShowsServerMessageAndKeepsWallet() {
		buyOnline("Pizza combo meal");
		SubmitDealsOnlineOTP otpPage = system.current(SubmitDealsOnlineOTP.class);
		// A code that was never sent: the server's text is shown in the dialog, no transaction is
		// recorded and the wallet stays at 500.
		type(otpPage, R.id.otp, "000000");
		system.click(otpPage, R.id.submit);
		assertEquals("Invalid OTP", dialogText());
		assertEquals(500, asha.balance, 0.001);
		assertTrue(backend.txns.isEmpty());
	}

	@Test
	public void pendingOnlineDealIsRequeriedAfterCountdown() {
		buyOnline("Phone cover voucher");
		SubmitDealsOnlineOTP otpPage = system.current(SubmitDealsOnlineOTP.class);
		// With the countdown at 3 ticks the requery fires well inside the 8 s wait below.
		shortenCountdown(otpPage);
		type(otpPage, R.id.otp, backend.sms.get("deals_online:" + asha.mobile));
		system.click(otpPage, R.id.submit);
		// This deal is answered Pending at first; the later requery turns it into Success and
		// takes 49, leaving 451.
		assertEquals("Pending", lastTxn().status);
		waitFor(() -> system.current() instanceof UserPage, 8000);
		assertEquals("Success", lastTxn().status);
		assertEquals(451, asha.balance, 0.001);
	}

	@Test
	public void dealCostingMoreThanBalanceIsRefused() {
		// 60 is below the online deal's price and below Lotus Spa's 99 (500 - 99 = 401 in the
		// pending near-deal test), so both purchases must be refused.
		asha.balance = 60;
		buyOnline("Movie tickets 2 for 1");
		assertEquals("Your wallet balance is low", ShadowToast.getTextOfLatestToast());
		// The refusal happens inside the app, before any request for an OTP reaches the backend.
		assertFalse(backend.log.toString().contains("buy_deals_get_otp"));

		// Signing in again on the same driver rewrites the saved session and opens a fresh
		// UserPage on top.
		system.click(system.signIn(asha), R.id.deals);
		phoneAt(LAT, LNG);
		tapRow(system.current(DealsNearer.class), "Lotus Spa");
		system.click(system.current(DisplaySpecificNearerDeals.class), R.id.buyDeals);
		assertEquals("Insufficient balance in your wallet to buy this deal", dialogText());
		assertEquals(60, asha.balance, 0.001);
	}

	// ---- deals near me ----

	@Test
	public void dealsNearMeListByLocationFilterMapAndBuy() {
		system.click(system.signIn(asha), R.id.deals);
		phoneAt(LAT, LNG);
		DealsNearer near = system.current(DealsNearer.class);
		String list = system.screen();
		assertTrue(list, list.contains("Green Leaf Cafe") && list.contains("Lotus Spa") && list.contains("Urban Threads"));
		// Sea Breeze is the outlet in Mumbai, so its absence shows the list is limited by distance
		// from the fix.
		assertFalse("Mumbai outlet is not near", list.contains("Sea Breeze"));

		type(near, R.id.search, "urban");
		tapRow(near, "Urban Threads");
		assertAt(new double[] {12.9720, 77.6070}, marker(system.current(DisplaySpecificNearerDeals.class)));
		// The detail screen is only finished here; the driver's next settle pauses, stops and
		// destroys it.
		system.current().finish();

		system.click(near, R.id.categorySearch);
		android.view.View categories = AppDriver.dialog().findViewById(R.id.category_grid);
		// Picking Food in the category dialog should leave exactly one row in the list.
		tap(categories, position(categories, "Food"));
		assertEquals(1, ((AdapterView<?>) near.findViewById(R.id.list)).getCount());
		tapRow(near, "Green Leaf Cafe");
		DisplaySpecificNearerDeals deal = system.current(DisplaySpecificNearerDeals.class);
		assertAt(new double[] {12.9750, 77.6050}, marker(deal));
		assertTrue(text(deal, R.id.dealsMRPCost).contains("Get Deal Code @ Rs.49"));
		system.click(deal, R.id.buyDeals);
		DisplayDealsNearerOTPPage otpPage = system.current(DisplayDealsNearerOTPPage.class);
		type(otpPage, R.id.otp, backend.sms.get("deals_near:" + asha.mobile));
		system.click(otpPage, R.id.submit);

		UserPage home = system.current(UserPage.class);
		assertEquals("You will get your code soon...", ShadowToast.getTextOfLatestToast());
		assertEquals(451, asha.balance, 0.001);
		// position throws an AssertionError when no drawer row shows "451.0", so this call is
		// itself the check.
		position(home.findViewById(R.id.list_slidermenu), "451.0"); // the drawer shows the balance left
	}

	@Test
	public void failedOnlineDealRequeryShowsTheFailure() {
		buyOnline("Phone cover voucher");
		SubmitDealsOnlineOTP otpPage = system.current(SubmitDealsOnlineOTP.class);
		shortenCountdown(otpPage);
		// The requery endpoint now answers with a text that is not a success reply, which the page
		// must show as a failure.
		backend.route("/icashcard/buy_deals_get_requery.php", r -> "Service unavailable");
		type(otpPage, R.id.otp, backend.sms.get("deals_online:" + asha.mobile));
		system.click(otpPage, R.id.submit);
		// Waits for exactly one requery request, then settles once more so the reply's dialog is
		// up before the check.
		waitFor(() -> backend.requests("buy_deals_get_requery.php") == 1, 8000);
		system.settle();
		assertEquals("Recharge not successful.Please try after some time", dialogText());
		assertEquals(otpPage, system.current());
	}

	@Test
	public void pendingNearDealIsRequeriedAfterCountdown() {
		system.click(system.signIn(asha), R.id.deals);
		phoneAt(LAT, LNG);
		tapRow(system.current(DealsNearer.class), "Lotus Spa");
		system.click(system.current(DisplaySpecificNearerDeals.class), R.id.buyDeals);
		DisplayDealsNearerOTPPage otpPage = system.current(DisplayDealsNearerOTPPage.class);
		system.click(otpPage, R.id.resend);
		assertEquals("OTP has been sent successfully", ShadowToast.getTextOfLatestToast());
		shortenCountdown(otpPage);
		type(otpPage, R.id.otp, backend.sms.get("deals_near:" + asha.mobile));
		system.click(otpPage, R.id.submit);
		// While the answer is Pending the OTP page shows its retry text until the requery
		// completes.
		assertTrue(system.screen(), system.screen().contains("Re-trying"));
		waitFor(() -> system.current() instanceof UserPage, 8000);
		assertEquals("Success", lastTxn().status);
		assertEquals(401, asha.balance, 0.001);
	}

	@Test
	public void withoutLocationTheDealsScreenKeepsWaiting() {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		system.click(system.signIn(asha), R.id.deals);
		assertTrue(system.screen().contains("Fetching Special offers for you."));
		// Without any fix the deals screen never asks the backend for nearby deals.
		assertFalse(backend.log.toString().contains("deals_near_you"));
	}

	@Test
	public void locationServicesKeepOneStopListenerOnlyWhileTheyRun() {
		UserPage home = system.signIn(asha);
		// Each round opens and leaves the offers and then the deals, both by Back, so any listener
		// that is not removed would show up twice.
		for (int search = 0; search < 2; search++) {
			openOffers(home);
			system.back();
			system.click(home, R.id.deals);
			phoneAt(LAT, LNG);
			system.back();
		}
		// leaving the offers stops their search; nothing stops the deals' search, which is started again
		assertEquals(0, listeners("com.lanlaria.zingclubfreeapp.home.searchoffers.FetchLocation.StopFetchLocationReceiver"));
		assertEquals(1, listeners("com.lanlaria.zingclubfreeapp.home.deals_nearer.FetchLocationForDealsNearer.StopFetchLocationReceiver"));
	}

	private long listeners(String action) {
		// Counts the receivers registered on the app whose filter lists this action.
		return shadowOf(system.app).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(action)).count();
	}

	// ---- offers near me, report and block ----

	@Test
	public void offersNearMeFromDrawerOutletMapCallAndPay() {
		DisplaySpecificPlace place = openOutlet(system.signIn(asha), "Green Leaf Cafe");
		assertTrue(system.screen().contains("12 MG Road"));
		assertAt(new double[] {12.9750, 77.6050}, marker(place));
		system.click(place, R.id.displayPhoneNumber);
		// A call intent names no component in this app, so the driver records it in outside
		// instead of opening it.
		assertEquals("tel:08041112222", last(system.outside).getData().toString());
		system.click(place, R.id.pay);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		assertEquals("M2001(Green Leaf Cafe)", text(pay, R.id.merchant_id));
		// The pay screen shows the wallet balance of 500.
		assertTrue(system.screen(), system.screen().contains("500"));
	}

	@Test
	public void offersCategoryDialogListsEachCategoryOnceAndFilters() {
		AffiliatedOffersShops shops = openOffers(system.signIn(asha));
		for (int open = 0; open < 2; open++) {
			system.click(shops, R.id.categorySearch);
			AdapterView<?> categories = AppDriver.dialog().findViewById(R.id.category_grid);
			// Reopening the dialog must not add the categories again, so the count stays 4 both
			// times.
			assertEquals(4, categories.getAdapter().getCount());
		}
		tap(AppDriver.dialog().findViewById(R.id.category_grid), position(AppDriver.dialog().findViewById(R.id.category_grid), "Food"));
		String list = system.screen();
		assertTrue(list, list.contains("Green Leaf Cafe") && !list.contains("Lotus Spa"));
	}

	@Test
	public void reportOutletByMailAndBlockMerchantHidesIt() {
		DisplaySpecificPlace place = openOutlet(system.signIn(asha), "Green Leaf Cafe");
		system.click(place, R.id.reportIssue);
		system.click(AppDriver.dialog(), R.id.ok);
		// The report goes out as a chooser whose EXTRA_INTENT holds the actual send intent.
		Intent mail = last(system.outside).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@perkclub.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		system.click(place, R.id.blockList);
		assertEquals("Sent Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(dialogText().contains("Our team will take appropriate action"));

		// After the block, a fresh sign-in must hide the merchant from both the offers list and
		// the nearby deals.
		UserPage home = system.signIn(asha);
		openOffers(home);
		assertFalse(system.screen().contains("Green Leaf Cafe"));
		system.click(home, R.id.deals);
		phoneAt(LAT, LNG);
		String deals = system.screen();
		assertTrue(deals, deals.contains("Lotus Spa") && !deals.contains("Green Leaf Cafe"));
	}

	// ---- helpers: what a member does ----

	private void buyOnline(String name) {
		system.click(system.signIn(asha), R.id.dealsOnline);
		DealsOnline deals = system.current(DealsOnline.class);
		// The row is found by the text it shows, not by a fixed index, so the test does not depend
		// on the list order.
		tap(deals.findViewById(R.id.amounts_grid), position(deals.findViewById(R.id.amounts_grid), name));
		system.click(system.current(DisplaySpecificOnlineDeals.class), R.id.buyDeals);
	}

	/** Drawer › offers, the single tab's screen. */
	private AffiliatedOffersShops openOffers(UserPage home) {
		// Drawer row 2 opens OffersTabActivity; openTab then opens tab 0's activity, and only
		// after that is a fix given.
		tap(home.findViewById(R.id.list_slidermenu), 2);
		AffiliatedOffersShops shops = (AffiliatedOffersShops) system.openTab(system.current(OffersTabActivity.class), 0);
		phoneAt(LAT, LNG);
		return shops;
	}

	private DisplaySpecificPlace openOutlet(UserPage home, String name) {
		AffiliatedOffersShops shops = openOffers(home);
		String list = system.screen();
		// Checks the list is loaded and distance-filtered before looking up the outlet's row.
		assertTrue(list, list.contains("Lotus Spa") && list.contains(name) && !list.contains("Sea Breeze"));
		tap(shops.findViewById(R.id.list), position(shops.findViewById(R.id.list), name));
		return system.current(DisplaySpecificPlace.class);
	}

	private void phoneAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix gets the current time so the app sees it as a fresh reading.
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
		system.settle();
	}

	/**
	 * Unlike AppDriver.type, this one settles, so text watchers and any work they start have run.
	 */
	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		system.settle();
	}

	private void tap(android.view.View list, int position) {
		AdapterView<?> view = (AdapterView<?>) list;
		// The listener gets a freshly built row view, with the same value used as both position
		// and id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		system.settle();
	}

	private void tapRow(DealsNearer near, String partner) {
		tap(near.findViewById(R.id.list), position(near.findViewById(R.id.list), partner));
	}

	/** The row that shows this text. */
	private static int position(android.view.View list, String shown) {
		AdapterView<?> view = (AdapterView<?>) list;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter and read through AppDriver.describe, so the
			// match uses visible text only.
			if (AppDriver.describe(view.getAdapter().getView(i, null, view)).contains(shown)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	private static double[] marker(Activity screen) {
		List<Marker> markers = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
		// Exactly one marker is expected; the test fails here otherwise, before any coordinates
		// are compared.
		assertEquals(1, markers.size());
		return new double[] {markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude};
	}

	private static void assertAt(double[] expected, double[] actual) {
		// Coordinates must match to within 1e-6 degrees.
		org.junit.Assert.assertArrayEquals(expected, actual, 1e-6);
	}

	private Backend.Txn lastTxn() {
		return last(backend.txns);
	}

	private static <T> T last(List<T> list) {
		// Fails with an IndexOutOfBoundsException when the list is empty, for example when no
		// transaction was recorded.
		return list.get(list.size() - 1);
	}

	/** The member waits out the requery countdown; it starts at 3 ticks here instead of 90. */
	private static void shortenCountdown(Activity otpPage) {
		try {
			// The field is looked up by the name the activity declares; if it is missing or not an
			// int the test fails with an AssertionError.
			java.lang.reflect.Field f = otpPage.getClass().getDeclaredField("requeryTImer");
			f.setAccessible(true);
			f.setInt(otpPage, 3);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Each settle may itself run for up to 20 s, so the wait can go past ms; the final
		// assertion prints the screen if the condition never held.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			system.settle();
		}
		assertTrue(system.screen(), done.getAsBoolean());
	}
}
