/*
 * Covers adding beneficiaries with OTPs, the beneficiary tabs, transfers that stay pending and are
 * then requeried, and merchant payments whose approval arrives as a notification. Each test signs
 * Asha in with a balance of 500 through a fresh AppDriver and Backend, then walks the screens with
 * AppDriver helpers. The Transfers helpers seed beneficiaries directly and read back beneficiaries
 * and transactions to check what the server stored. OTPs are read from backend.sms under a
 * purpose:mobile key, so a test can enter either the right code or one that is certain to be
 * wrong.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.dialogText;
import static com.lanlaria.zingclubfreeapp.AppDriver.text;
import static com.lanlaria.zingclubfreeapp.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.beneficary.AddBeneficaryUsingMMID;
import com.lanlaria.zingclubfreeapp.beneficary.BeneficiaryMMIDOTPCreation;
import com.lanlaria.zingclubfreeapp.beneficary.BeneficiaryOTPCreation;
import com.lanlaria.zingclubfreeapp.beneficary.BeneficiaryTabActivity;
import com.lanlaria.zingclubfreeapp.beneficary.DisplayParticularMMIDBeneficiary;
import com.lanlaria.zingclubfreeapp.beneficary.ViewParticularBeneficiary;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.TransferFundsToBeneficiary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Backend;
import backend.Transfers;

/** Beneficiaries (IFSC, MMID) with OTP, viewing them, transfers with requery, paying merchants, the approval push. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
	private static final String MOBILE = "9876543210";
	private final AppDriver system = new AppDriver();
	private final Application app = system.app;
	private final Backend backend = system.backend;
	private final Backend.Member asha = backend.addMember(MOBILE, "Asha", "secret1", 500);

	// ---- add a beneficiary, confirmed by OTP ----

	@Test
	public void addIfscBeneficiaryWrongOtpThenResentOtp() {
		// The wallet checkbox in the choice dialog leads to the IFSC form.
		Activity form = addBeneficiaryForm(R.id.walletCheckBox);
		type(form, R.id.name, "Ravi Kumar");
		type(form, R.id.bankName, "State Bank");
		type(form, R.id.branchName, "MG Road");
		type(form, R.id.accNo, "123456789012");
		type(form, R.id.ifscCode, "SBIN0001234");
		type(form, R.id.city, "Pune");
		type(form, R.id.state, "Maharashtra");
		system.click(form, R.id.submit);
		BeneficiaryOTPCreation otp = system.current(BeneficiaryOTPCreation.class);
		String first = backend.sms.get("beneficiary:" + MOBILE);

		// Picks whichever of two codes differs from the one sent, so the entry is wrong whatever
		// code the server generated.
		type(otp, R.id.otp, first.equals("111111") ? "222222" : "111111");
		system.click(otp, R.id.submit);
		assertEquals("Invalid OTP", dialogText());
		// A wrong OTP leaves the beneficiary stored but not registered.
		assertFalse(Transfers.beneficiaries(asha).values().iterator().next().registered);

		system.click(otp, R.id.resend);
		assertEquals("OTP has been sent successfully", ShadowToast.getTextOfLatestToast());
		// Resending replaces the code under the same key. The new code completes registration and
		// returns to home.
		String resent = backend.sms.get("beneficiary:" + MOBILE);
		type(otp, R.id.otp, resent);
		system.click(otp, R.id.submit);
		assertTrue(otp.isFinishing());
		assertEquals(UserPage.class, system.current().getClass());
		Transfers.Beneficiary ravi = Transfers.beneficiaries(asha).values().iterator().next();
		assertTrue(ravi.registered);
		assertEquals("SBIN0001234", ravi.ifsc);
		assertEquals("123456789012", ravi.account);
	}

	@Test
	public void addMmidBeneficiaryWithOtp() {
		Activity form = addBeneficiaryForm(R.id.cardCheckBox);
		// The card checkbox leads to the MMID form.
		assertEquals(AddBeneficaryUsingMMID.class, form.getClass());
		type(form, R.id.beneficiary_name, "Meena");
		type(form, R.id.mmidNo, "12345");
		type(form, R.id.mmidMobNo, "9123456789");
		system.click(form, R.id.submit);
		// The five-digit MMID is refused with a dialog and the form stays open; the seven-digit
		// value below is accepted.
		assertEquals("Invalid MMID", dialogText());

		type(form, R.id.mmidNo, "9012345");
		system.click(form, R.id.submit);
		BeneficiaryMMIDOTPCreation otp = system.current(BeneficiaryMMIDOTPCreation.class);
		type(otp, R.id.otp, backend.sms.get("beneficiary:" + MOBILE));
		system.click(otp, R.id.submit);
		assertEquals(UserPage.class, system.current().getClass());
		Transfers.Beneficiary meena = Transfers.beneficiaries(asha).values().iterator().next();
		assertTrue(meena.registered);
		assertEquals("9012345", meena.mmid);
	}

	// ---- view beneficiaries ----

	@Test
	public void viewBeneficiariesListsEachKindInItsTabAndShowsOne() {
		// The seeded beneficiaries skip the OTP screens, and each kind must land in its own tab.
		Transfers.addMmidBeneficiary(backend, asha, "Meena", "9012345", "9123456789");
		Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		system.click(system.signIn(asha), R.id.view_beneficiary);
		BeneficiaryTabActivity tabs = system.current(BeneficiaryTabActivity.class);

		ListView ifsc = system.openTab(tabs, 0).findViewById(R.id.list);
		// The regex strips one leading "== title ==" line, leaving only the list rows to compare.
		assertEquals("* Ravi Kumar\n", system.screen().replaceAll("(?s)^== \\w+ ==\n", ""));
		system.pick(ifsc, 0);
		Activity one = system.current(ViewParticularBeneficiary.class);
		assertEquals("SBIN0001234", text(one, R.id.ifscCode));
		assertEquals("123456789012", text(one, R.id.accNo));

		ListView mmid = system.openTab(tabs, 1).findViewById(R.id.list);
		assertEquals("* Meena\n", system.screen().replaceAll("(?s)^== \\w+ ==\n", "")); // no "No beneficiary" beside it
		system.pick(mmid, 0);
		Activity other = system.current(DisplayParticularMMIDBeneficiary.class);
		assertEquals("9012345", text(other, R.id.mmidNo));
		assertEquals("9123456789", text(other, R.id.mmidMobNo));
	}

	@Test
	public void ifscTabOfMemberWithOnlyMmidBeneficiariesSaysNone() {
		Transfers.addMmidBeneficiary(backend, asha, "Meena", "9012345", "9123456789");
		system.click(system.signIn(asha), R.id.view_beneficiary);
		system.openTab(system.current(BeneficiaryTabActivity.class), 0);
		// Once the fetch is done, the IFSC tab reports that it has none.
		assertNull(AppDriver.dialog()); // the "Fetching Beneficiary Details..." dialog is gone
		assertTrue(system.screen(), system.screen().contains("No  Beneficiary added"));
	}

	// ---- transfer to a beneficiary ----

	@Test
	public void transferPendingAtFirstIsRequeriedThenNextTransferGoesStraightThrough() {
		Transfers.Beneficiary ravi = Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		UserPage home = system.signIn(asha);
		SelectAmountAndTransferToBeneficiary screen = transferScreen(home);
		assertEquals("123456789012", text(screen, R.id.merchant_id));
		type(screen, R.id.amount, "200");
		system.click(screen, R.id.pay);
		assertTrue(dialogText().startsWith("Initializing the beneficiary please wait..."));
		// 500 − 200 = 300, because the amount is taken while the transaction is still pending.
		assertEquals(300, asha.balance, 0); // held while the bank sets the beneficiary up
		assertEquals("pending", Transfers.txns(backend, MOBILE, "beneficiary").get(0).status);

		// the 90 s countdown runs on a java.util.Timer in real seconds, which no shadow drives: skip to its last second
		ReflectionHelpers.setField(screen, "requeryTImer", 1);
		for (long end = System.currentTimeMillis() + 5000; !backend.log.toString().contains("transaction_requery.php")
				&& System.currentTimeMillis() < end; ) {
			AppDriver.pause(50);
			system.settle();
		}
		// One more settle lets the app handle the requery's answer before the dialog is read.
		system.settle();
		assertEquals("Success", dialogText());
		assertEquals("success", Transfers.txns(backend, MOBILE, "beneficiary").get(0).status);
		assertTrue(text(home, R.id.wallet_amount).contains("300"));

		// With the beneficiary now set up, a second transfer of 100 succeeds at once: 300 − 100 =
		// 200, and it is the second transaction recorded.
		screen = transferScreen(home);
		type(screen, R.id.amount, "100");
		system.click(screen, R.id.pay);
		assertEquals("Success", dialogText());
		assertEquals(200, asha.balance, 0);
		List<Backend.Txn> done = Transfers.txns(backend, MOBILE, "beneficiary");
		assertEquals("success", done.get(1).status);
		assertEquals("Ravi Kumar", done.get(1).merchantName);
		assertTrue(ravi.setUp);
	}

	@Test
	public void transferAboveTheBalanceIsRefused() {
		Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		SelectAmountAndTransferToBeneficiary screen = transferScreen(system.signIn(asha));
		type(screen, R.id.amount, "600");
		// Typing more than the balance of 500 shows the warning at once, before pay is tapped.
		assertEquals("Oops! You dont have sufficient balance.Please load Wallet.", dialogText());
		system.click(screen, R.id.pay);
		assertEquals("Insufficient amount", ((EditText) screen.findViewById(R.id.amount)).getError().toString());
		// The screen's own check stops the request, so no transaction.php call is made.
		assertFalse(backend.log.toString().contains("transaction.php"));

		asha.balance = 100; // spent elsewhere since the screen showed 500: the server refuses
		// 400 passes the screen's check against the 500 it showed, so the request goes out and the
		// server refuses it. Nothing is held and no transaction is recorded.
		type(screen, R.id.amount, "400");
		system.click(screen, R.id.pay);
		assertEquals("Insufficient balance", dialogText());
		assertEquals(100, asha.balance, 0);
		assertTrue(Transfers.txns(backend, MOBILE, "beneficiary").isEmpty());
	}

	// ---- pay a merchant with an OTP; the merchant's approval comes as a push ----

	@Test
	public void payMerchantFromHomeWithResentOtpThenApprovalPushUpdatesBalance() throws Exception {
		UserPage home = system.signIn(asha);
		system.click(home, R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		type(pay, R.id.merchant_id, "ZM1002");
		type(pay, R.id.amount, "150");
		system.click(pay, R.id.pay);
		Dialog otp = AppDriver.dialog();
		// The OTP dialog shows the mobile number the code was sent to.
		assertEquals(MOBILE, ((TextView) otp.findViewById(R.id.phonenumber)).getText().toString());

		// The resend confirmation opens as a second dialog, which has to be closed before the code
		// is typed.
		system.click(otp, R.id.resend);
		assertEquals("OTP has been resent to your mobile number", dialogText());
		system.click(AppDriver.dialog(), R.id.ok);
		((EditText) otp.findViewById(R.id.otp)).setText(backend.sms.get("pay_to_merchant:" + MOBILE));
		system.click(otp, R.id.submit);
		assertEquals("Amount has been transferred to merchant successfully. Waiting for merchant approval.", dialogText());
		system.click(AppDriver.dialog(), R.id.ok);
		assertTrue(pay.isFinishing());
		// 500 − 150 = 350.
		assertEquals(350, asha.balance, 0);
		Backend.Txn paid = Transfers.txns(backend, MOBILE, "merchant").get(0);
		assertEquals("City Mart", paid.merchantName);
		// the merchant approves at once; the push reaches the phone once the app is quiet
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is kept as a string resource, so it is parsed before the
		// notification is looked up.
		Notification shown = shadowOf(nm).getNotification(Integer.parseInt(app.getString(R.string.m2c_success_notification_id)));
		assertEquals("City Mart approved your payment of Rs 150", shadowOf(shown).getContentText().toString());
		assertEquals("₹ 350", text(home, R.id.wallet_amount));
		assertEquals("success", paid.status);
	}

	@Test
	public void merchantOtpSmsFillsTheCodeAndNotTheAmount() {
		system.click(system.signIn(asha), R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		system.sms("56163", "Rs 150.00 paid to City Mart"); // before there is an OTP field to fill
		type(pay, R.id.merchant_id, "ZM1002");
		type(pay, R.id.amount, "150");
		system.click(pay, R.id.pay);
		String code = backend.sms.get("pay_to_merchant:" + MOBILE);
		// The real OTP SMS also holds the amount 150.00, and the field must receive the code, not
		// those digits.
		system.sms("56163", "Rs 150.00 to City Mart, OTP " + code);
		EditText field = AppDriver.dialog().findViewById(R.id.otp);
		// The field is filled only after the SMS is handled, so the test polls until it has text.
		system.waitFor(() -> field.length() > 0);
		assertEquals(code, field.getText().toString());
	}

	@Test
	public void payMerchantFromDrawerReturnsHome() {
		UserPage page = system.signIn(asha);
		// Drawer item 3 opens the pay form inside UserPage itself, which is why the fields are
		// found on the page.
		system.pick((ListView) page.findViewById(R.id.list_slidermenu), 3);
		type(page, R.id.merchant_id, "M2001");
		type(page, R.id.amount, "100");
		system.click(page, R.id.pay);
		Dialog otp = AppDriver.dialog();
		((EditText) otp.findViewById(R.id.otp)).setText(backend.sms.get("pay_to_merchant:" + MOBILE));
		system.click(otp, R.id.submit);
		assertEquals("Amount has been transferred to merchant successfully. Waiting for merchant approval.", dialogText());
		system.click(AppDriver.dialog(), R.id.ok);
		assertTrue(system.screen(), system.screen().contains("[button: Transfer to beneficiary]"));
		// 500 − 100 + 5 = 405.
		assertEquals("₹ 405", text(page, R.id.wallet_amount)); // 5% cash back at the cafe for a free member
		assertEquals("Green Leaf Cafe", Transfers.txns(backend, MOBILE, "merchant").get(0).merchantName);
	}

	@Test
	public void unknownMerchantAndWrongOtpAreReportedAsFailures() {
		system.click(system.signIn(asha), R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		type(pay, R.id.merchant_id, "ZM9999");
		type(pay, R.id.amount, "150");
		system.click(pay, R.id.pay);
		// An unknown merchant id is refused before any OTP is sent.
		assertEquals("Invalid merchant id", dialogText());
		system.click(AppDriver.dialog(), R.id.ok);

		type(pay, R.id.merchant_id, "ZM1003");
		system.click(pay, R.id.pay);
		Dialog otp = AppDriver.dialog();
		String sent = backend.sms.get("pay_to_merchant:" + MOBILE);
		((EditText) otp.findViewById(R.id.otp)).setText(sent.equals("111111") ? "222222" : "111111");
		system.click(otp, R.id.submit);
		assertEquals("Unable to transfer amount", dialogText()); // not "transferred ... waiting for approval"
		// The failed payment takes nothing from the balance and records no transaction.
		assertEquals(500, asha.balance, 0);
		assertTrue(Transfers.txns(backend, MOBILE, "merchant").isEmpty());
	}

	// ---- helpers: the screens where jobs start ----

	private Activity addBeneficiaryForm(int kind) {
		// Home opens a choice dialog; kind selects the form to open, and payButton confirms the
		// choice.
		system.click(system.signIn(asha), R.id.add_beneficiary);
		Dialog choice = AppDriver.dialog();
		system.click(choice.findViewById(kind));
		system.click(choice, R.id.payButton);
		return system.current();
	}

	private SelectAmountAndTransferToBeneficiary transferScreen(UserPage home) {
		system.click(home, R.id.transfer_to_beneficiary);
		// Picks the first beneficiary in the first tab.
		system.pick((ListView) system.openTab(system.current(TransferFundsToBeneficiary.class), 0).findViewById(R.id.list), 0);
		return system.current(SelectAmountAndTransferToBeneficiary.class);
	}
}
