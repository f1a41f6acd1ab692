/*
 * Drives the app as a member would, under Robolectric. AppDriver supplies the app and a Backend
 * whose members, sent SMS texts and request log the tests seed and inspect. Each test opens a
 * screen, types and taps, then checks the next screen, the dialog text, the login session
 * preferences and the backend state. Requests run in the background, so the helpers tap,
 * dialogText and sms keep settling the driver until the awaited change appears. JUnit builds a new
 * instance for each test, so every test starts with its own driver and backend.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.type;
import static com.lanlaria.zingclubfreeapp.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Sign up, first login with the PIN, login with the password, forgotten PIN / password, logout, balance. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * A ten-digit number used as the new member in most tests.
	 */
	private static final String NEW = "9123456780";
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	private final Application app = system.app;

	@Test
	public void signUpVerifiesTheOtpAndOpensThePinLogin() {
		SignUp form = signUpForm("Ravi", NEW, "secret1");
		OTPCreationClass otp = tap(form, R.id.sign_up, OTPCreationClass.class);
		assertEquals(app.getString(R.string.otp_alert), dialogText());
		assertEquals("Ravi", backend.member(NEW).name);
		assertFalse(backend.member(NEW).verified);
		// The backend keeps the latest code under a "kind:number" key; the first code is kept to
		// prove that a resend replaces it.
		String first = backend.sms.get("signup:" + NEW);
		tap(otp, R.id.resend, OTPCreationClass.class);
		assertEquals(app.getString(R.string.otp_alert), dialogText());
		assertFalse(first.equals(backend.sms.get("signup:" + NEW)));

		// The code from before the resend must be refused and must leave the member unverified.
		type(otp, R.id.otp, first);
		tap(otp, R.id.submit, OTPCreationClass.class);
		assertTrue(dialogText(), dialogText().startsWith("Invalid OTP"));
		assertFalse(backend.member(NEW).verified);

		// The screen reads an SMS from otp_number whose body starts with the code, and fills the
		// field itself.
		sms(otp.findViewById(R.id.otp), app.getString(R.string.otp_number),
				backend.sms.get("signup:" + NEW) + " is your " + app.getString(R.string.otp_text));
		assertEquals(backend.sms.get("signup:" + NEW), text(otp, R.id.otp));
		OneTimeLogin login = tap(otp, R.id.submit, OneTimeLogin.class);
		assertTrue(backend.member(NEW).verified);
		assertNotNull(backend.member(NEW).pin);
		assertEquals(NEW, text(login, R.id.user_name));
		// The PIN login opens with the verified number filled in and locked.
		assertFalse(login.findViewById(R.id.user_name).isEnabled());
	}

	@Test
	public void aNumberThatIsAlreadyAMemberGetsTheCodeOneDialog() {
		// A member with the "pinLogin" entry is sent to the password Login screen.
		backend.addMember(NEW, "Ravi", "secret1", 0).data.put("pinLogin", true);
		tap(signUpForm("Ravi", NEW, "secret1"), R.id.sign_up, SignUp.class);
		assertEquals("You are already a member, please login with your password", dialogText());
		system.click(AppDriver.dialog(), R.id.ok);
		assertEquals(Login.class, system.current().getClass());

		// This member is added like the first but without that entry, so sign-up resends the PIN
		// and opens the PIN login instead.
		Backend.Member waiting = backend.addMember("9988776655", "Sita", "secret2", 0);
		tap(signUpForm("Sita", waiting.mobile, "secret2"), R.id.sign_up, SignUp.class);
		assertTrue(dialogText().startsWith("You are already registered"));
		system.click(AppDriver.dialog(), R.id.ok);
		assertEquals(OneTimeLogin.class, system.current().getClass());
		assertEquals("Your login PIN has been sent to your mobile number", dialogText());
		assertEquals(backend.sms.get("pin:" + waiting.mobile), waiting.pin);
	}

	@Test
	public void firstLoginWithThePinRegistersForPushAndSavesTheSession() {
		Backend.Member m = backend.addMember(NEW, "Ravi", "secret1", 75);
		// The PIN is the code the backend sends under the "pin:" key.
		m.pin = backend.sendOtp("pin", NEW);
		OneTimeLogin login = pinLogin(NEW, "Ravi");
		type(login, R.id.password, "111111");
		tap(login, R.id.login, OneTimeLogin.class);
		assertEquals("Invalid PIN", dialogText());
		// Push registration has happened even though the PIN was wrong.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());

		// A PIN SMS from pin_number with the PIN in brackets fills the field.
		sms(login.findViewById(R.id.password), app.getString(R.string.pin_number), "Your login PIN is (" + m.pin + ")");
		assertEquals(m.pin, text(login, R.id.password));
		UserPage page = tap(login, R.id.login, UserPage.class);
		assertEquals(NEW, session().getString(app.getString(R.string.user_session_name), null));
		assertEquals("Free", session().getString(app.getString(R.string.member_type), null));
		assertEquals("Ravi", session().getString(app.getString(R.string.customer_name), null));
		// The backend stored the same registration id that the device holds.
		assertEquals(GCMRegistrar.getRegistrationId(app), m.gcmId);
		// A balance of 75 shows as " 75", with no decimals.
		assertTrue(system.screen(), text(page, R.id.wallet_amount).endsWith(" 75"));
	}

	@Test
	public void loginWithPasswordShowsAWrongPasswordReplyThenOpensHome() {
		backend.addMember(NEW, "Meena", "secret9", 120);
		Login login = tap(firstScreen(), R.id.loginbutton, Login.class);
		type(login, R.id.user_name, NEW);
		type(login, R.id.password, "wrong12");
		tap(login, R.id.login, Login.class);
		assertTrue(dialogText(), dialogText().contains("Invalid mobile number or password"));
		// A failed login leaves the session name unset (null).
		assertNull(session().getString(app.getString(R.string.user_session_name), null));

		type(login, R.id.password, "secret9");
		UserPage page = tap(login, R.id.login, UserPage.class);
		assertEquals(NEW, session().getString(app.getString(R.string.user_session_name), null));
		assertEquals("Meena", session().getString(app.getString(R.string.customer_name), null));
		// Row 0 of the drawer carries the wallet balance.
		assertEquals("120", drawerBalance(page));
		assertTrue(text(page, R.id.wallet_amount).endsWith(" 120"));
	}

	@Test
	public void forgotPasswordSendsANewPasswordThatLogsIn() {
		backend.addMember(NEW, "Meena", "secret9", 10);
		Login login = tap(firstScreen(), R.id.loginbutton, Login.class);
		system.click(login, R.id.forgotpassword);
		Dialog ask = AppDriver.dialog();
		((EditText) ask.findViewById(R.id.number)).setText(NEW);
		system.click(ask, R.id.submit);
		assertEquals("Your new password has been sent to your mobile number", dialogText());

		type(login, R.id.user_name, NEW);
		// The new password is read from the SMS the backend recorded under "password:".
		type(login, R.id.password, backend.sms.get("password:" + NEW));
		tap(login, R.id.login, UserPage.class);
		assertEquals(NEW, session().getString(app.getString(R.string.user_session_name), null));
	}

	@Test
	public void forgotPinSendsANewPinThatLogsIn() {
		backend.addMember(NEW, "Ravi", "secret1", 0).pin = "123456";
		OneTimeLogin login = pinLogin(NEW, "Ravi");
		system.click(login, R.id.forgotpassword);
		Dialog ask = AppDriver.dialog();
		((EditText) ask.findViewById(R.id.number)).setText("1234567890");
		system.click(ask, R.id.submit);
		assertEquals("Please enter valid 10 digit number", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.number)).setText(NEW);
		system.click(ask, R.id.submit);
		assertEquals("Your login PIN has been sent to your mobile number", dialogText());

		// The PIN is taken from the new SMS, not the "123456" set above.
		type(login, R.id.password, backend.sms.get("pin:" + NEW));
		tap(login, R.id.login, UserPage.class);
		assertEquals(NEW, session().getString(app.getString(R.string.user_session_name), null));
	}

	@Test
	public void logoutFromTheDrawerAndFromHomeClearsTheSession() {
		Backend.Member m = backend.addMember(NEW, "Asha", "secret1", 5);
		UserPage page = system.signIn(m);
		((ListView) page.findViewById(R.id.list_slidermenu)).performItemClick(null, 6, 6);
		assertEquals(app.getString(R.string.log_out_text), dialogText());
		system.click(AppDriver.dialog(), R.id.ok);
		assertEquals(FirstScreen.class, system.current().getClass());
		// Logout writes empty strings rather than removing the keys, so these read "" and not
		// null.
		assertEquals("", session().getString(app.getString(R.string.user_session_name), null));
		assertEquals("", session().getString(app.getString(R.string.member_type), null));

		page = system.signIn(m);
		system.click(page, R.id.logout);
		// Cancelling the dialog keeps the member signed in.
		system.click(AppDriver.dialog(), R.id.cancel);
		assertEquals(NEW, session().getString(app.getString(R.string.user_session_name), null));
		system.click(page, R.id.logout);
		system.click(AppDriver.dialog(), R.id.ok);
		assertEquals(FirstScreen.class, system.current().getClass());
		assertEquals("", session().getString(app.getString(R.string.user_session_name), null));
		// With the session cleared, a fresh launch lands on FirstScreen again.
		assertEquals(FirstScreen.class, firstScreen().getClass());
	}

	@Test
	public void drawerAndHomeShowTheBalanceAndHomeFetchesItAgain() {
		Backend.Member m = backend.addMember(NEW, "Asha", "secret1", 250.5);
		UserPage page = system.signIn(m);
		assertEquals("250.5", drawerBalance(page));
		assertEquals(app.getString(R.string.rupeeSymbol) + " 250.5", text(page, R.id.wallet_amount));
		// Only the backend changes here; the home screen shows 400 only after it asks again.
		m.balance = 400;
		// Picking drawer row 1 returns to home, which fetches the balance anew.
		system.pick((ListView) page.findViewById(R.id.list_slidermenu), 1);
		assertEquals(app.getString(R.string.rupeeSymbol) + " 400", text(page, R.id.wallet_amount));
	}

	@Test
	public void facebookAndGoogleAnswerNoAccountAndTheFormStillSignsUp() {
		SignUp form = signUpForm("Ravi", NEW, "secret1");
		system.click(form, R.id.fb_sign_up);
		assertEquals("Unable to sign up using Facebook", ShadowToast.getTextOfLatestToast());
		// Google fails with an error dialog over a busy dialog, and both are cancelled below.
		system.click(form, R.id.google_sign_up);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.cancel(); // the member closes the error and the busy dialog
		}
		// Neither social attempt created a member, and the plain form still works after them.
		assertNull(backend.member(NEW));
		tap(form, R.id.sign_up, OTPCreationClass.class);
		assertNotNull(backend.sms.get("signup:" + NEW));
	}

	@Test
	public void signUpFormRefusesBadFieldsWithoutCallingTheServer() {
		SignUp form = signUpForm("Ravi", "", "secret1");
		system.click(form, R.id.sign_up);
		assertEquals("Please enter your valid 10 digit mobile number", error(form, R.id.phone_number));
		// The field refuses this number as typed and stays empty.
		type(form, R.id.phone_number, "5123456789");
		assertEquals("", text(form, R.id.phone_number));
		// Five digits are accepted as typed but cleared when sign-up is tapped.
		type(form, R.id.phone_number, "98765");
		system.click(form, R.id.sign_up);
		assertEquals("", text(form, R.id.phone_number));
		type(form, R.id.phone_number, NEW);
		type(form, R.id.pass_word, "abc");
		type(form, R.id.mail_id, "ravi@");
		system.click(form, R.id.sign_up);
		assertEquals("Please provide 6 digit password", error(form, R.id.pass_word));
		assertEquals("Please enter your valid email id", error(form, R.id.mail_id));
		type(form, R.id.pass_word, "secret1");
		type(form, R.id.mail_id, "ravi@mail.com");
		((CheckBox) form.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(false);
		system.click(form, R.id.sign_up);
		assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
		// No request to registration.php was made for any of the refused forms.
		assertFalse(backend.log.toString(), backend.log.toString().contains("registration.php"));
		assertEquals(SignUp.class, system.current().getClass());
	}

	@Test
	public void withoutNetworkSignUpAndLoginShowTheNoInternetMessage() {
		backend.addMember(NEW, "Meena", "secret9", 0);
		// Both screens stay alive, so the sign-up form can still be clicked while Login is in
		// front.
		SignUp form = signUpForm("Ravi", "9988776655", "secret1");
		Login login = tap(firstScreen(), R.id.loginbutton, Login.class);
		type(login, R.id.user_name, NEW);
		type(login, R.id.password, "secret9");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Cleared so that the emptiness check below covers only the two clicks.
		backend.log.clear();
		system.click(form, R.id.sign_up);
		assertEquals(app.getString(R.string.no_internet_error), dialogText());
		system.click(login, R.id.login);
		assertEquals(app.getString(R.string.no_internet_error), dialogText());
		assertTrue(backend.log.toString(), backend.log.isEmpty());
		assertEquals(Login.class, system.current().getClass());
	}

	// ---- the member's hands ----

	private FirstScreen firstScreen() {
		// With no session saved, the launch activity opens FirstScreen.
		system.launch(ZingclubSessionActivity.class);
		return system.current(FirstScreen.class);
	}

	private SignUp signUpForm(String name, String phone, String password) {
		SignUp form = tap(firstScreen(), R.id.signupbutton, SignUp.class);
		type(form, R.id.first_name, name);
		type(form, R.id.phone_number, phone);
		type(form, R.id.pass_word, password);
		((CheckBox) form.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(true);
		return form;
	}

	/** The PIN login as the OTP screen opens it after a verified sign-up. */
	private OneTimeLogin pinLogin(String number, String name) {
		// Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK.
		app.startActivity(new Intent(app, OneTimeLogin.class).putExtra("number", number).putExtra("name", name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		system.settle();
		return system.current(OneTimeLogin.class);
	}

	/**
	 * Waits until the next screen is in front, then returns it typed as that class.
	 */
	private <T extends Activity> T tap(Activity screen, int id, Class<T> next) {
		system.click(screen.findViewById(id));
		until(() -> next.isInstance(system.current()));
		return system.current(next);
	}

	/** settle() can return before an AsyncTask's worker has picked its task up: settle again. */
	private void until(BooleanSupplier done) {
		// The wait is capped at 100 rounds, so a change that never comes ends the wait and leaves
		// the next assertion to fail instead of hanging.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			system.settle();
		}
	}

	private static String error(Activity screen, int id) {
		CharSequence e = ((TextView) screen.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private String dialogText() {
		// Waits for a dialog that has the text view, so a busy dialog without one is not read by
		// mistake.
		until(() -> AppDriver.dialog() != null && AppDriver.dialog().findViewById(R.id.dialogTextView) != null);
		Dialog d = AppDriver.dialog();
		assertNotNull("no dialog", d);
		return ((TextView) d.findViewById(R.id.dialogTextView)).getText().toString();
	}

	private static String drawerBalance(UserPage page) {
		ListView drawer = (ListView) page.findViewById(R.id.list_slidermenu);
		// Builds row 0 through the adapter with no recycled view, to read its balance text.
		return ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.wallet_amount)).getText().toString();
	}

	private SharedPreferences session() {
		// The preferences file where login stores the number, the member type and the name.
		return app.getSharedPreferences(app.getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
	}

	/** An SMS arrives; then waits for the screen's reader thread to change the field. */
	private void sms(EditText into, String from, String body) {
		// This is the field's text before the SMS; the wait ends once the text differs, so an SMS
		// that leaves it unchanged just runs out the wait.
		String before = into.getText().toString();
		system.sms(from, body);
		until(() -> !before.equals(into.getText().toString()));
	}
}
