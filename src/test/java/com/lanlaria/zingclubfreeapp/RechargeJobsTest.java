/*
 * Drives the recharge flow end to end: openRecharge goes from home to a tab, recharge fills the
 * form and submits, the OTP screen takes the code the backend sent, and then the result dialog,
 * the backend's transactions and the wallet balance are checked. A member with 250 in the wallet
 * is signed in before each test, so every balance assertion is that figure less what was paid or
 * held. A pending recharge ends in a countdown on the wall clock, and countdownEnds forces it to
 * its last second so the requery runs within the test.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass;
import com.lanlaria.zingclubfreeapp.recharge.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Recharges;

/** Prepaid, postpaid, DTH and data-card recharge with an OTP, resend and requery. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
	/**
	 * Tab ids in the order of the index openRecharge takes.
	 */
	private static final int[] TABS = {R.id.prepaid_tab, R.id.postpaid_tab, R.id.dth_tab, R.id.data_card_tab};
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	/**
	 * Created as a field, so each test starts from a fresh member with 250.
	 */
	private final Backend.Member asha = backend.addMember("9876543210", "Asha", "secret1", 250);

	@Before
	public void setUp() {
		system.signIn(asha);
	}

	/** Home › Mobile recharge, then one of the tabs (0 prepaid, 1 postpaid, 2 DTH, 3 data card). */
	private RechargeActivity openRecharge(int tab) {
		system.click(system.current(UserPage.class), R.id.mobile_recharge);
		RechargeActivity screen = system.current(RechargeActivity.class);
		system.click(screen.findViewById(TABS[tab]));
		return screen;
	}

	/** The member picks the operator, types the number and the amount, and taps Recharge. */
	private void recharge(Activity screen, String operator, String number, String amount) {
		Spinner operators = screen.findViewById(R.id.operator_selection);
		// Every item equal to the operator name is selected; a name not in the list leaves the
		// selection as it was.
		for (int i = 0; i < operators.getCount(); i++) {
			if (operators.getItemAtPosition(i).equals(operator)) {
				operators.setSelection(i);
			}
		}
		// Runs what the spinner's selection posted to the main thread before the number and amount
		// are typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.mobile_number)).setText(number);
		((EditText) screen.findViewById(R.id.amount)).setText(amount);
		system.click(screen, R.id.submit);
	}

	private RechargeOTPCreationClass enterOtp(String otp) {
		RechargeOTPCreationClass screen = system.current(RechargeOTPCreationClass.class);
		((EditText) screen.findViewById(R.id.otp)).setText(otp);
		system.click(screen, R.id.submit);
		return screen;
	}

	private String otp() {
		// The SMS store is keyed by purpose and mobile, so after a resend this returns the newer
		// code.
		return backend.sms.get("recharge:" + asha.mobile);
	}

	private void ok() {
		system.click(AppDriver.dialog(), R.id.ok);
	}

	private Recharges.Recharge only() {
		// Fails unless the member has exactly one recharge, then returns it.
		assertEquals(1, Recharges.recharges(asha).size());
		return Recharges.recharges(asha).values().iterator().next();
	}

	/** The requery countdown counts seconds: two and a half seconds later it shows at least two fewer. */
	private void assertCountsSeconds() {
		int before = seconds(dialogText());
		AppDriver.pause(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// The label is passed as the message so a failure shows what was read.
		assertTrue(dialogText(), seconds(dialogText()) <= before - 2);
	}

	private static int seconds(String label) {
		// For example "Retrying in 1 min 45 sec" becomes "1 45" and the last number, 45, is
		// returned; a label with no digits makes parseInt throw.
		String[] numbers = label.replaceAll("\\D+", " ").trim().split(" ");
		return Integer.parseInt(numbers[numbers.length - 1]);
	}

	/**
	 * The countdown runs on java.util.Timer, that is on the wall clock, which Robolectric does not
	 * drive: it is brought to its last second, and the next tick ends it.
	 */
	private void countdownEnds(Object screen) throws Exception {
		// getDeclaredField finds only a field declared on the screen's own class, not one it
		// inherits.
		Field left = screen.getClass().getDeclaredField("requeryTImer");
		left.setAccessible(true);
		left.setInt(screen, 1);
		// Just over one second, so at least one tick of the timer falls within the pause; settle
		// then runs what the tick posted.
		AppDriver.pause(1200);
		system.settle();
	}

	@Test
	public void prepaidRechargeWithTheSmsOtpPaysFromTheWallet() {
		recharge(openRecharge(0), "Airtel", "9812345678", "50");
		RechargeOTPCreationClass screen = system.current(RechargeOTPCreationClass.class);
		// The OTP screen must be the foreground activity, not only started.
		assertEquals(screen, system.current());
		String otp = otp();
		// The backend's code arrives inside an SMS so the screen can read it from the text.
		system.sms("56161", "Your one time password is " + otp + ". Do not share it.");
		// Waits up to 100 rounds of 20 ms, about two seconds, for the field to fill, and stops as
		// soon as it has any text.
		for (int i = 0; i < 100 && ((EditText) screen.findViewById(R.id.otp)).length() == 0; i++) {
			AppDriver.pause(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(otp, ((EditText) screen.findViewById(R.id.otp)).getText().toString());
		system.click(screen, R.id.submit);

		// 250 less 50 leaves the 200 shown in the dialog and held in the wallet.
		assertEquals("Recharge of Rs 50 to 9812345678 (Airtel) is successful. Wallet balance Rs 200", dialogText());
		assertEquals(200, asha.balance, 0);
		assertEquals(1, backend.txns.size());
		assertEquals("Airtel", backend.txns.get(0).merchantName);
		assertEquals(50, backend.txns.get(0).amount, 0);
		assertEquals("success", backend.txns.get(0).status);
		ok();
		assertTrue(screen.isFinishing());
		UserPage page = system.current(UserPage.class);
		assertEquals(page, system.current());
		// Home shows the new balance, 200 or 200.0, at the end of a line.
		assertTrue(system.screen(), system.screen().matches("(?s).* 200(\\.0)?\n.*"));
	}

	@Test
	public void failedOtpRequestShowsTheFailureAndOpensNoOtpScreen() {
		// Every request to the OTP endpoint answers with this text, so the form must show its
		// failure dialog and stay open.
		backend.route("/icashcard/get_transaction_otp.php", r -> "Service unavailable");
		recharge(openRecharge(0), "Airtel", "9812345678", "50");
		assertEquals("Recharge not successful.Please try after some time", dialogText());
		assertEquals(RechargeActivity.class, system.current().getClass());
	}

	@Test
	public void postpaidDthAndDataCardGoWithTheirServiceType() {
		// Each row is tab index, operator, number and amount.
		String[][] jobs = {{"1", "Vodafone", "9898989898", "40"}, {"2", "Tata Sky", "1234567890", "100"},
				{"3", "Jio", "7012345678", "30"}};
		for (String[] job : jobs) {
			recharge(openRecharge(Integer.parseInt(job[0])), job[1], job[2], job[3]);
			enterOtp(otp());
			// Only the text before the first ". " is compared, since the rest carries a balance
			// that changes with each job.
			assertEquals("Recharge of Rs " + job[3] + " to " + job[2] + " (" + job[1] + ") is successful",
					dialogText().split("\\. ")[0]);
			ok();
		}
		List<String> kinds = new ArrayList<>();
		for (Recharges.Recharge x : Recharges.recharges(asha).values()) {
			kinds.add(x.serviceType + x.isPostpaid + " " + x.operator);
		}
		// The expected list pairs each recharge's service type and postpaid flag with its
		// operator, in the order the jobs ran.
		assertEquals("[MY Vodafone, DN Tata Sky, RN Jio]", kinds.toString());
		// 250 less 40, 100 and 30 leaves 80.
		assertEquals(80, asha.balance, 0);
		assertEquals(3, backend.txns.size());
	}

	@Test
	public void resentOtpIsTheOneThatCounts() {
		recharge(openRecharge(0), "Idea", "9812345678", "20");
		String first = otp();
		RechargeOTPCreationClass screen = system.current(RechargeOTPCreationClass.class);
		system.click(screen, R.id.resend);
		assertEquals("OTP has been sent successfully", ShadowToast.getTextOfLatestToast());
		// Exactly one resend request reached the backend.
		assertEquals(1, backend.requests("get_transaction_resend_otp.php"));
		assertNotEquals(first, otp());
		enterOtp(otp());
		assertTrue(dialogText(), dialogText().startsWith("Recharge of Rs 20 to 9812345678 (Idea) is successful"));
		// Only one 20 is taken: 250 less 20 is 230.
		assertEquals(230, asha.balance, 0);
	}

	@Test
	public void pendingRechargeIsSettledByTheRequeryAfterTheCountdown() throws Exception {
		recharge(openRecharge(0), "BSNL", "9444444444", "60");
		RechargeOTPCreationClass screen = enterOtp(otp());
		assertTrue(dialogText(), dialogText().startsWith("Re-trying your Mobile Recharge please wait..."));
		assertEquals("pending", backend.txns.get(0).status);
		// The 60 is held while pending: 250 less 60 is 190.
		assertEquals(190, asha.balance, 0);
		assertCountsSeconds();

		countdownEnds(screen);
		// The end of the countdown sends exactly one requery.
		assertEquals(1, backend.requests("transaction_otp_requery.php"));
		assertEquals("Recharge of Rs 60 to 9444444444 (BSNL) is successful", dialogText());
		assertEquals("success", backend.txns.get(0).status);
		assertEquals("success", only().state);
		ok();
		assertTrue(screen.isFinishing());
		assertEquals(system.current(UserPage.class), system.current());
	}

	@Test
	public void slowGatewayRefusesALargeRechargeOnTheRequeryAndTheWalletGetsItBack() throws Exception {
		recharge(openRecharge(0), "BSNL", "9444444444", "220");
		RechargeOTPCreationClass screen = enterOtp(otp());
		// The 220 is taken at once, leaving 30; after the refused requery it is returned, back to
		// 250.
		assertEquals(30, asha.balance, 0);
		countdownEnds(screen);
		assertEquals("failed", backend.txns.get(0).status);
		assertEquals(250, asha.balance, 0);
		assertEquals("Recharge UnSuccessful.Please Try again later", dialogText());
	}

	/** The member gives up waiting, goes back and asks again: the form requeries the pending DTH recharge. */
	@Test
	public void pendingRechargeIsRequeriedFromTheForm() throws Exception {
		RechargeActivity form = openRecharge(2);
		recharge(form, "Sun Direct", "30001234567", "75");
		enterOtp(otp());
		AppDriver.dialog().findViewById(R.id.ok).performClick(); // Cancel on the countdown
		system.back();
		assertEquals(form, system.current());

		system.click(form, R.id.submit);
		assertTrue(dialogText(), dialogText().startsWith("Re-trying your Mobile Recharge please wait..."));
		assertEquals("pending", only().state);
		assertCountsSeconds();
		// On the form the countdown belongs to the fragment in recharge_container, so the field is
		// set there and not on the activity.
		countdownEnds(form.getFragmentManager().findFragmentById(R.id.recharge_container));
		assertEquals("Recharge of Rs 75 to 30001234567 (Sun Direct) is successful", dialogText());
		assertEquals("success", backend.txns.get(0).status);
		// 250 less 75 is 175.
		assertEquals(175, asha.balance, 0);
	}

	@Test
	public void amountAboveTheBalanceIsRefused() {
		RechargeActivity form = openRecharge(0);
		EditText amount = form.findViewById(R.id.amount);
		amount.setText("300");
		// 300 is above the 250 balance, so the field is cleared and carries an error.
		assertEquals("", amount.getText().toString());
		assertEquals("Your wallet balance is low", amount.getError().toString());

		asha.balance = 20; // spent elsewhere since Home showed 250
		recharge(form, "Airtel", "9812345678", "50");
		assertEquals("Insufficient balance in your wallet", dialogText());
		// No OTP was sent, so the backend's SMS store stays empty.
		assertTrue(backend.sms.isEmpty());
		assertEquals(form, system.current());
	}

	@Test
	public void noOperatorChosenIsRefusedOnTheForm() {
		// The placeholder item counts as no operator chosen.
		recharge(openRecharge(3), "Select operator", "9812345678", "50");
		assertEquals("Please select operator", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(0, backend.requests("get_transaction_otp.php"));
	}

	@Test
	public void wrongOtpIsRefusedAndNothingIsPaid() {
		recharge(openRecharge(0), "Jio", "9812345678", "50");
		// A code other than the one sent; the recharge stays in its "otp" state and nothing is
		// debited.
		enterOtp("12345");
		assertEquals("Invalid OTP", dialogText());
		assertEquals(250, asha.balance, 0);
		assertTrue(backend.txns.isEmpty());
		assertEquals("otp", only().state);
	}
}
