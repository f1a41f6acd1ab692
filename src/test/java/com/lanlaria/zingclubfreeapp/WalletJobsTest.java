/*
 * Checks loading money into the wallet through the payment page: choosing an amount, accepting the
 * fee notice, the order the server creates, and what follows when the payment returns paid or
 * unpaid. The external page is never shown. backFromPayU replays the pause and resume it would
 * cause, and a test marks the Wallet order paid beforehand when it wants a paid outcome. Each test
 * gets a fresh AppDriver and Backend with Asha at 250, and reads requests, orders and txns from
 * the Backend to see what the app asked for.
 */
package com.lanlaria.zingclubfreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanlaria.zingclubfreeapp.add_to_wallet.LoadWallet;
import com.lanlaria.zingclubfreeapp.payu.PayUPayment;
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.AddToWalletUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Wallet;

/** Add money to the wallet through PayU. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	private final Backend.Member asha = backend.addMember("9876543210", "Asha", "secret1", 250);

	/** Home › Add money: the grid of amounts. */
	private AddToWalletUI openAddMoney(UserPage page) {
		system.click(page, R.id.add_to_wallet);
		return system.current(AddToWalletUI.class);
	}

	/** The member taps an amount; the fee notice opens. */
	private Dialog tapAmount(AddToWalletUI screen, int position) {
		GridView grid = screen.findViewById(R.id.amounts_grid);
		// The position doubles as the item id in the click.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return AppDriver.dialog();
	}

	/** Accepts the fee notice, and the app goes as far as handing the payment to PayU. */
	private PayUPayment payWithPayU(AddToWalletUI screen, int position) {
		system.click(tapAmount(screen, position).findViewById(R.id.ok));
		return system.current(PayUPayment.class);
	}

	/** PayU's own page covers the screen and closes: the app's screen pauses and resumes. */
	private void backFromPayU(Activity screen) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		// The asserts after each call rely on this resume to make the screen act on the payment's
		// outcome.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		system.settle();
	}

	private static String homeBalance(UserPage page) {
		// The balance is read from the fragment in the frame container, through the activity's
		// platform fragment manager.
		return ((TextView) page.getFragmentManager().findFragmentById(R.id.frame_container).getView()
				.findViewById(R.id.wallet_amount)).getText().toString();
	}

	private Wallet.Order onlyOrder() {
		// Exactly one order must exist before it is returned.
		assertEquals(1, Wallet.orders(asha).size());
		return Wallet.orders(asha).values().iterator().next();
	}

	@Test
	public void unpaidPaymentLeavesBalanceAndSaysSo() {
		UserPage page = system.signIn(asha);
		PayUPayment pay = payWithPayU(openAddMoney(page), 0);
		Wallet.Order order = onlyOrder();
		// The first amount in the grid is 100.
		assertEquals(100, order.amount, 0);
		// PayU was handed the order with the hash that the server computed from the fields
		String handed = ShadowLog.getLogsForTag("PayU").get(0).msg;
		// The logged hand-off must name the order id and carry a hash of 128 lowercase hex
		// characters.
		assertTrue(handed, handed.contains("txnid=" + order.id) && handed.matches("(?s).*hash=[0-9a-f]{128}.*"));

		backFromPayU(pay);
		assertTrue(pay.isFinishing());
		assertEquals("Payment not received, the transaction is not complete", ShadowToast.getTextOfLatestToast());
		// An unpaid order must never reach the top-up request.
		assertEquals(0, backend.requests("top_up.php"));
		assertEquals(250, asha.balance, 0);
		assertTrue(backend.txns.isEmpty());
		assertEquals(page, system.current());
		assertTrue(homeBalance(page).endsWith(" 250"));
	}

	/** Started from the first PIN login, which hands UserPage no balance: Home's fetched one is used. */
	@Test
	public void paidOrderFromThePinLoginLoadsTheWalletOnce() {
		// The PIN is set to a freshly sent OTP so that the login can type it.
		asha.pin = backend.sendOtp("pin", asha.mobile);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
		// context rather than from an activity.
		system.app.startActivity(new Intent(system.app, OneTimeLogin.class).putExtra("number", asha.mobile)
				.putExtra("name", asha.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		system.settle();
		AppDriver.type(system.current(OneTimeLogin.class), R.id.password, asha.pin);
		system.click(system.current(OneTimeLogin.class), R.id.login);
		// Polls until UserPage shows 250, because this path hands it no balance and Home has to
		// fetch one.
		system.waitFor(() -> system.current() instanceof UserPage && homeBalance((UserPage) system.current()).endsWith(" 250"));
		UserPage page = system.current(UserPage.class);

		PayUPayment pay = payWithPayU(openAddMoney(page), 1);
		onlyOrder().paid = true;
		backFromPayU(pay);
		assertEquals("Wallet loaded successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(system.current(LoadWallet.class).isFinishing());
		assertEquals(page, system.current());
		// 250 + 200 from the second amount = 450, loaded by a single top_up request.
		assertEquals(450, asha.balance, 0);
		assertEquals(1, backend.requests("top_up.php"));
		assertEquals(1, backend.txns.size());
		// The balance text may end in "450" or "450.0".
		assertTrue(homeBalance(page), homeBalance(page).matches(".* 450(\\.0)?"));
	}

	@Test
	public void leavingTheFeeNoticeOpensNoOrder() {
		AddToWalletUI screen = openAddMoney(system.signIn(asha));
		// Cancelling the fee notice must neither open an order nor send an order request.
		tapAmount(screen, 2).cancel();
		system.settle();
		assertNull(AppDriver.dialog());
		assertEquals(screen, system.current());
		assertEquals(0, backend.requests("paywallet_load_gi.php"));
		assertTrue(Wallet.orders(asha).isEmpty());
	}

	@Test
	public void refusedOrderStaysOnAmountsWithMessage() {
		UserPage page = system.signIn(asha);
		// Once the member is removed, the server refuses the order request.
		backend.members.remove(asha.mobile); // the server no longer knows this number
		AddToWalletUI screen = openAddMoney(page);
		system.click(tapAmount(screen, 0).findViewById(R.id.ok));
		assertEquals(1, backend.requests("paywallet_load_gi.php"));
		assertEquals("Sorry unable to perform the transaction, please try after some time",
				ShadowToast.getTextOfLatestToast());
		assertEquals(screen, system.current());
		assertNull(AppDriver.dialog());
		// After the refusal the app never asks for the hash.
		assertEquals(0, backend.requests("paywallet_load_gi_hash.php"));
	}
}
