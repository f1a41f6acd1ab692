/*
 * Part of the backend stand-in (see Backend): the endpoints of sign up, log in, session and
 * wallet balance. A sign-up makes an unverified member and "sends" an OTP; the OTP
 * verifies the number and "sends" the login PIN; forgot PIN / forgot password send new ones.
 * Member.data "pinLogin" marks a member who has done the first login with the PIN. A login gives
 * the phone's push id; when no install of the member is recorded yet (the report at the first start,
 * before sign-in, carries mobile 0 and is refused), the server pushes "wifi registration".
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.status;

import org.json.JSONObject;

final class Accounts {

	private final Backend b;

	Accounts(final Backend b) {
		this.b = b;
		b.route("/icashcard/member_type.php", r -> {
			Backend.Member m = verified(r.param("user_mobileno"));
			return m == null ? status("1", "You are not a registered member")
					: json("STATUSCODE", "0", "STATUS", "Success", "MEMBERTYPE", m.memberType);
		});
		b.route("/icashcard/check_card_balance.php", r -> {
			Backend.Member m = verified(r.param("user_mobileno"));
			return m == null ? status("1", "Invalid member")
					: json("STATUSCODE", "0", "BALANCE", Backend.money(m.balance));
		});
		b.route("/registration.php", this::register);
		b.route("/api/sender_register.php", r -> {
			String mobile = r.param("user_mobileno");
			Backend.Member m = b.member(mobile);
			if (m == null || m.verified) {
				return status("1", "No sign up is waiting for this mobile number");
			}
			if (!b.takeOtp("signup", mobile, r.param("otp"))) {
				return status("1", "Invalid OTP, please enter the OTP sent to your mobile number");
			}
			m.verified = true;
			m.pin = b.sendOtp("pin", mobile);
			return status("0", "Your mobile number is verified. Your login PIN has been sent by SMS");
		});
		b.route("/api/sender_resend_otp.php", r -> {
			String mobile = r.param("user_mobileno");
			Backend.Member m = b.member(mobile);
			if (m == null || m.verified) {
				return status("1", "No sign up is waiting for this mobile number");
			}
			b.sendOtp("signup", mobile);
			return status("0", "OTP sent");
		});
		b.route("/icashcard/login_v2.php", r -> {
			Backend.Member m = verified(r.param("user_mobileno"));
			if (m == null) {
				return status("1", "This mobile number is not registered");
			}
			if (m.pin == null || !m.pin.equals(r.param("pin"))) {
				return status("1", "Invalid PIN");
			}
			registered(m, r.param("googleappguid"));
			m.data.put("pinLogin", Boolean.TRUE);
			return json("STATUSCODE", "0", "STATUS", "Login successful", "MEMBERTYPE", m.memberType);
		});
		b.route("/icashcard/forgot_pin.php", r -> {
			String mobile = r.param("user_mobileno");
			Backend.Member m = verified(mobile);
			if (m == null) {
				return status("1", "This mobile number is not registered");
			}
			m.pin = b.sendOtp("pin", mobile);
			return status("0", "Your login PIN has been sent to your mobile number");
		});
		b.route("/service/login_into_wallet.php", r -> {
			Backend.Member m = verified(r.param("user_mobileno"));
			if (m == null || m.password == null || !m.password.equals(r.param("password"))) {
				return json("result", new JSONObject(json("status", "false", "message", "Invalid mobile number or password")));
			}
			registered(m, r.param("googleappguid"));
			return json("result", new JSONObject(json("status", "true", "memberType", m.memberType, "name", m.name)));
		});
		b.route("/service/forget_password.php", r -> {
			String mobile = r.param("mobile");
			Backend.Member m = verified(mobile);
			if (m == null) {
				return "This mobile number is not registered";
			}
			m.password = b.sendOtp("password", mobile);
			return "Your new password has been sent to your mobile number";
		});
	}

	/** The phone gives its push id: a member with no install recorded is asked by push to report it. */
	private void registered(Backend.Member m, String gcmId) {
		m.gcmId = gcmId;
		if (Wifi.installs(m) == 0) {
			b.push(m, json("GCMPurpose", "wifi registration"));
		}
	}

	private Backend.Member verified(String mobile) {
		Backend.Member m = b.member(mobile);
		return m != null && m.verified ? m : null;
	}

	private String register(Backend.Request r) {
		String mobile = r.param("user_mobileno"), name = r.param("user_name"), password = r.param("password");
		if (mobile == null || !mobile.matches("[6-9][0-9]{9}")) {
			return status("2", "Please enter a valid 10 digit mobile number");
		}
		if (name == null || name.trim().isEmpty() || password == null || password.length() < 6) {
			return status("2", "Please enter your name and a password of at least 6 characters");
		}
		Backend.Member m = b.member(mobile);
		if (m != null && m.verified) {
			boolean loggedIn = m.data.containsKey("pinLogin");
			return json("STATUSCODE", "1", "ONETIMELOGIN", loggedIn ? "1" : "0", "STATUS", loggedIn
					? "You are already a member, please login with your password"
					: "You are already registered, your login PIN will be sent to your mobile number");
		}
		boolean waiting = m != null;
		if (!waiting) {
			m = new Backend.Member(mobile);
			b.members.put(mobile, m);
		}
		m.name = name;
		m.password = password;
		m.email = r.param("user_emailid");
		if (waiting) {
			return status("20", "Your sign up is waiting for its OTP");
		}
		b.sendOtp("signup", mobile);
		return status("0", "OTP sent to your mobile number");
	}
}
