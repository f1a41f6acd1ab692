package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.type;
import static com.lanlaria.zingclubfreeapp.AppDriver.text;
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
import android.content.Intent;
import android.view.View;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Backend;
import backend.Transfers;

/** Issue 8: beneficiaries (IFSC, MMID) with OTP, viewing them, transfers with requery, paying merchants, the approval push. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
	private static final String MOBILE = "9876543210";
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private AppDriver system;
	private Backend.Member asha;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		system = new AppDriver();
		asha = backend.addMember(MOBILE, "Asha", "secret1", 500);
	}

	// ---- jobs 1, 2: add a beneficiary, confirmed by OTP ----

	@Test
	public void addIfscBeneficiaryWrongOtpThenResentOtp() {
		Activity form = addBeneficiaryForm(R.id.walletCheckBox);
		type(form, R.id.name, "Ravi Kumar");
		type(form, R.id.bankName, "State Bank");
		type(form, R.id.branchName, "MG Road");
		type(form, R.id.accNo, "123456789012");
		type(form, R.id.ifscCode, "SBIN0001234");
		type(form, R.id.city, "Pune");
		type(form, R.id.state, "Maharashtra");
		click(form, R.id.submit);
		BeneficiaryOTPCreation otp = system.current(BeneficiaryOTPCreation.class);
		String first = backend.sms.get("beneficiary:" + MOBILE);

		type(otp, R.id.otp, first.equals("111111") ? "222222" : "111111");
		click(otp, R.id.submit);
		assertEquals("Invalid OTP", alert());
		assertFalse(Transfers.beneficiaries(asha).values().iterator().next().registered);

		click(otp, R.id.resend);
		assertEquals("OTP has been sent successfully", ShadowToast.getTextOfLatestToast());
		String resent = backend.sms.get("beneficiary:" + MOBILE);
		type(otp, R.id.otp, resent);
		click(otp, R.id.submit);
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
		assertEquals(AddBeneficaryUsingMMID.class, form.getClass());
		type(form, R.id.beneficiary_name, "Meena");
		type(form, R.id.mmidNo, "12345");
		type(form, R.id.mmidMobNo, "9123456789");
		click(form, R.id.submit);
		assertEquals("Invalid MMID", alert());

		type(form, R.id.mmidNo, "9012345");
		click(form, R.id.submit);
		BeneficiaryMMIDOTPCreation otp = system.current(BeneficiaryMMIDOTPCreation.class);
		type(otp, R.id.otp, backend.sms.get("beneficiary:" + MOBILE));
		click(otp, R.id.submit);
		assertEquals(UserPage.class, system.current().getClass());
		Transfers.Beneficiary meena = Transfers.beneficiaries(asha).values().iterator().next();
		assertTrue(meena.registered);
		assertEquals("9012345", meena.mmid);
	}

	// ---- job 3: view beneficiaries ----

	@Test
	public void viewBeneficiariesListsEachKindInItsTabAndShowsOne() {
		Transfers.addMmidBeneficiary(backend, asha, "Meena", "9012345", "9123456789");
		Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		click(system.signIn(asha), R.id.view_beneficiary);
		BeneficiaryTabActivity tabs = system.current(BeneficiaryTabActivity.class);

		ListView ifsc = system.openTab(tabs, 0).findViewById(R.id.list);
		assertEquals("* Ravi Kumar\n", system.screen().replaceAll("(?s)^== \\w+ ==\n", ""));
		pick(ifsc, 0);
		Activity one = system.current(ViewParticularBeneficiary.class);
		assertEquals("SBIN0001234", text(one, R.id.ifscCode));
		assertEquals("123456789012", text(one, R.id.accNo));

		ListView mmid = system.openTab(tabs, 1).findViewById(R.id.list);
		assertEquals("* Meena\n", system.screen().replaceAll("(?s)^== \\w+ ==\n", "")); // no "No beneficiary" beside it (C-37)
		pick(mmid, 0);
		Activity other = system.current(DisplayParticularMMIDBeneficiary.class);
		assertEquals("9012345", text(other, R.id.mmidNo));
		assertEquals("9123456789", text(other, R.id.mmidMobNo));
	}

	@Test
	public void ifscTabOfMemberWithOnlyMmidBeneficiariesSaysNone() {
		Transfers.addMmidBeneficiary(backend, asha, "Meena", "9012345", "9123456789");
		click(system.signIn(asha), R.id.view_beneficiary);
		system.openTab(system.current(BeneficiaryTabActivity.class), 0);
		assertNull(AppDriver.dialog()); // the "Fetching Beneficiary Details..." dialog is gone
		assertTrue(system.screen(), system.screen().contains("No  Beneficiary added"));
	}

	// ---- job 4: transfer to a beneficiary ----

	@Test
	public void transferPendingAtFirstIsRequeriedThenNextTransferGoesStraightThrough() {
		Transfers.Beneficiary ravi = Transfers.addIfscBeneficiary(backend, asha, "Ravi Kumar", "State Bank", "123456789012", "SBIN0001234");
		UserPage home = system.signIn(asha);
		SelectAmountAndTransferToBeneficiary screen = transferScreen(home);
		assertEquals("123456789012", text(screen, R.id.merchant_id));
		type(screen, R.id.amount, "200");
		click(screen, R.id.pay);
		assertTrue(alert().startsWith("Initializing the beneficiary please wait..."));
		assertEquals(300, asha.balance, 0); // held while the bank sets the beneficiary up
		assertEquals("pending", Transfers.txns(backend, MOBILE, "beneficiary").get(0).status);

		// the 90 s countdown runs on a java.util.Timer in real seconds, which no shadow drives: skip to its last second
		ReflectionHelpers.setField(screen, "requeryTImer", 1);
		for (long end = System.currentTimeMillis() + 5000; !backend.log.toString().contains("transaction_requery.php")
				&& System.currentTimeMillis() < end; ) {
			AppDriver.pause(50);
			system.settle();
		}
		system.settle();
		assertEquals("Success", alert());
		assertEquals("success", Transfers.txns(backend, MOBILE, "beneficiary").get(0).status);
		assertTrue(text(home, R.id.wallet_amount).contains("300"));

		screen = transferScreen(home);
		type(screen, R.id.amount, "100");
		click(screen, R.id.pay);
		assertEquals("Success", alert());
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
		assertEquals("Oops! You dont have sufficient balance.Please load Wallet.", alert());
		click(screen, R.id.pay);
		assertEquals("Insufficient amount", ((EditText) screen.findViewById(R.id.amount)).getError().toString());
		assertFalse(backend.log.toString().contains("transaction.php"));

		asha.balance = 100; // spent elsewhere since the screen showed 500: the server refuses
		type(screen, R.id.amount, "400");
		click(screen, R.id.pay);
		assertEquals("Insufficient balance", alert());
		assertEquals(100, asha.balance, 0);
		assertTrue(Transfers.txns(backend, MOBILE, "beneficiary").isEmpty());
	}

	// ---- jobs 5, 6: pay a merchant with an OTP; the merchant's approval comes as a push ----

	@Test
	public void payMerchantFromHomeWithResentOtpThenApprovalPushUpdatesBalance() throws Exception {
		UserPage home = system.signIn(asha);
		click(home, R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		type(pay, R.id.merchant_id, "ZM1002");
		type(pay, R.id.amount, "150");
		click(pay, R.id.pay);
		Dialog otp = AppDriver.dialog();
		assertEquals(MOBILE, ((TextView) otp.findViewById(R.id.phonenumber)).getText().toString());

		click(otp.findViewById(R.id.resend));
		assertEquals("OTP has been resent to your mobile number", alert());
		click(AppDriver.dialog().findViewById(R.id.ok));
		((EditText) otp.findViewById(R.id.otp)).setText(backend.sms.get("pay_to_merchant:" + MOBILE));
		click(otp.findViewById(R.id.submit));
		assertEquals("Amount has been transferred to merchant successfully. Waiting for merchant approval.", alert());
		click(AppDriver.dialog().findViewById(R.id.ok));
		assertTrue(pay.isFinishing());
		assertEquals(350, asha.balance, 0);
		Backend.Txn paid = Transfers.txns(backend, MOBILE, "merchant").get(0);
		assertEquals("City Mart", paid.merchantName);
		// the merchant approves at once; the push reaches the phone once the app is quiet
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(Integer.parseInt(app.getString(R.string.m2c_success_notification_id)));
		assertEquals("City Mart approved your payment of Rs 150", shadowOf(shown).getContentText().toString());
		assertEquals("₹ 350", text(home, R.id.wallet_amount));
		assertEquals("success", paid.status);
	}

	@Test
	public void payMerchantFromDrawerReturnsHome() {
		UserPage page = system.signIn(asha);
		pick((ListView) page.findViewById(R.id.list_slidermenu), 3);
		type(page, R.id.merchant_id, "M2001");
		type(page, R.id.amount, "100");
		click(page, R.id.pay);
		Dialog otp = AppDriver.dialog();
		((EditText) otp.findViewById(R.id.otp)).setText(backend.sms.get("pay_to_merchant:" + MOBILE));
		click(otp.findViewById(R.id.submit));
		assertEquals("Amount has been transferred to merchant successfully. Waiting for merchant approval.", alert());
		click(AppDriver.dialog().findViewById(R.id.ok));
		assertTrue(system.screen(), system.screen().contains("[button: Transfer to beneficiary]"));
		assertEquals("₹ 405", text(page, R.id.wallet_amount)); // 5% cash back at the cafe for a free member
		assertEquals("Green Leaf Cafe", Transfers.txns(backend, MOBILE, "merchant").get(0).merchantName);
	}

	@Test
	public void unknownMerchantAndWrongOtpAreReportedAsFailures() {
		click(system.signIn(asha), R.id.pay_to_merchant);
		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		type(pay, R.id.merchant_id, "ZM9999");
		type(pay, R.id.amount, "150");
		click(pay, R.id.pay);
		assertEquals("Invalid merchant id", alert());
		click(AppDriver.dialog().findViewById(R.id.ok));

		type(pay, R.id.merchant_id, "ZM1003");
		click(pay, R.id.pay);
		Dialog otp = AppDriver.dialog();
		String sent = backend.sms.get("pay_to_merchant:" + MOBILE);
		((EditText) otp.findViewById(R.id.otp)).setText(sent.equals("111111") ? "222222" : "111111");
		click(otp.findViewById(R.id.submit));
		assertEquals("Unable to transfer amount", alert()); // not "transferred ... waiting for approval" (C-18)
		assertEquals(500, asha.balance, 0);
		assertTrue(Transfers.txns(backend, MOBILE, "merchant").isEmpty());
	}

	// ---- helpers: the member's taps and typing, and the TabHost's part ----

	private Activity addBeneficiaryForm(int kind) {
		click(system.signIn(asha), R.id.add_beneficiary);
		Dialog choice = AppDriver.dialog();
		click(choice.findViewById(kind));
		click(choice.findViewById(R.id.payButton));
		return system.current();
	}

	private SelectAmountAndTransferToBeneficiary transferScreen(UserPage home) {
		click(home, R.id.transfer_to_beneficiary);
		pick((ListView) system.openTab(system.current(TransferFundsToBeneficiary.class), 0).findViewById(R.id.list), 0);
		return system.current(SelectAmountAndTransferToBeneficiary.class);
	}

	private String alert() {
		Dialog d = AppDriver.dialog();
		assertTrue("no dialog on " + system.screen(), d != null);
		return ((TextView) d.findViewById(R.id.dialogTextView)).getText().toString();
	}

	private void pick(ListView list, int position) {
		list.performItemClick(null, position, position);
		system.settle();
	}

	private void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private void click(View v) {
		v.performClick();
		system.settle();
	}

}
