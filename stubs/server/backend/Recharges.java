/*
 * Part of the backend stand-in (see Backend): the endpoints of mobile, postpaid, DTH and data-card recharge.
 *
 * A recharge is asked for with an amount (get_transaction_otp.php): the server opens it under a
 * transaction id and sends an OTP by "SMS" (purpose "recharge"; a resend replaces it). With the
 * right OTP (transaction_otp.php) the amount leaves the wallet and goes to the operator. Most
 * operators confirm at once; the seed's slow gateways (BSNL, Sun Direct) leave the recharge
 * pending (STATUSCODE "2") until the app's requery (transaction_otp_requery.php) asks again.
 * The rule on the requery: a slow gateway confirms a recharge of up to SLOW_GATEWAY_LIMIT and
 * refuses a larger one; a refused recharge is recorded failed and its amount goes back to the
 * wallet. While a recharge is pending, a new request is answered "Transaction Unknown"
 * with the pending one's id, so that the app requeries it first.
 */
package backend;

import static backend.Backend.amount;
import static backend.Backend.json;
import static backend.Backend.money;
import static backend.Backend.status;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Recharges {

	/** One recharge of a member, from the OTP request on. */
	public static final class Recharge {
		public final String id;
		public final double amount;
		/** "otp" (waiting for the OTP), "pending" (at the operator), "success" or "failed". */
		public volatile String state = "otp";
		public volatile String operator, number, serviceType, isPostpaid, reference;
		volatile Backend.Txn txn;

		Recharge(String id, double amount) {
			this.id = id; this.amount = amount;
		}
	}

	/** Operators by service type: M mobile (prepaid and postpaid), D DTH, R data card. */
	static final Map<String, List<String>> OPERATORS = new HashMap<>();
	static {
		OPERATORS.put("M", Arrays.asList("Airtel", "Vodafone", "Idea", "BSNL", "Jio", "MTNL"));
		OPERATORS.put("D", Arrays.asList("Airtel Digital TV", "Dish TV", "Tata Sky", "Videocon d2h", "Sun Direct"));
		OPERATORS.put("R", Arrays.asList("Airtel", "Vodafone", "Idea", "BSNL", "Jio"));
	}
	/** Gateways that answer only when asked a second time. */
	static final List<String> SLOW_GATEWAYS = Arrays.asList("BSNL", "Sun Direct");
	/** The most that a slow gateway takes in one recharge. */
	static final double SLOW_GATEWAY_LIMIT = 200;

	private final Backend b;

	Recharges(Backend b) {
		this.b = b;
		b.route("/icashcard/get_transaction_otp.php", this::requestOtp);
		b.route("/icashcard/get_transaction_resend_otp.php", this::resendOtp);
		b.route("/icashcard/transaction_otp.php", this::confirm);
		b.route("/api/transaction_otp_requery.php", this::requery);
	}

	/** The member's recharges by transaction id, oldest first. */
	@SuppressWarnings("unchecked")
	public static Map<String, Recharge> recharges(Backend.Member m) {
		return (Map<String, Recharge>) m.data.computeIfAbsent("recharges", k -> new LinkedHashMap<String, Recharge>());
	}

	private static Recharge latest(Backend.Member m, String state) {
		Recharge found = null;
		synchronized (recharges(m)) {
			for (Recharge x : recharges(m).values()) {
				found = state.equals(x.state) ? x : found;
			}
		}
		return found;
	}

	private String requestOtp(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		Recharge pending = latest(m, "pending");
		if (pending != null) {
			return json("STATUSCODE", "2", "STATUS", "Transaction Unknown", "RECMERTXN", pending.id);
		}
		double amount = amount(String.valueOf(r.param("amount")));
		if (Double.isNaN(amount)) {
			return status("1", "Invalid amount");
		}
		if (amount > m.balance) {
			return status("1", "Insufficient balance in your wallet");
		}
		Recharge x = new Recharge(b.newId("RCH"), amount);
		synchronized (recharges(m)) {
			recharges(m).values().removeIf(old -> "otp".equals(old.state));
			recharges(m).put(x.id, x);
		}
		b.sendOtp("recharge", m.mobile);
		return json("STATUSCODE", "0", "STATUS", "OTP sent to your registered mobile number", "RECMERTXN", x.id);
	}

	private String resendOtp(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		if (latest(m, "otp") == null) {
			return status("1", "No recharge is waiting for an OTP");
		}
		b.sendOtp("recharge", m.mobile);
		return status("0", "OTP sent");
	}

	private String confirm(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		Recharge x = m == null ? null : recharges(m).get(String.valueOf(r.param("rec_mer_txn_id")));
		if (x == null || !"otp".equals(x.state)) {
			return status("1", "Invalid transaction");
		}
		if (!b.takeOtp("recharge", m.mobile, r.param("otp"))) {
			return status("1", "Invalid OTP");
		}
		String type = String.valueOf(r.param("service_type"));
		String operator = r.param("service_provider");
		String number = String.valueOf(r.param("rec_mobileno"));
		if (amount(String.valueOf(r.param("amount"))) != x.amount) {
			return status("1", "Amount does not match the transaction");
		}
		if (!OPERATORS.containsKey(type) || !OPERATORS.get(type).contains(operator)) {
			return status("1", "Invalid operator");
		}
		if (!number.matches(type.equals("D") ? "\\d{7,15}" : "[6-9]\\d{9}")) {
			return status("1", type.equals("D") ? "Invalid subscriber id" : "Invalid mobile number");
		}
		synchronized (m) {
			if (x.amount > m.balance) {
				return status("1", "Insufficient balance in your wallet");
			}
			m.balance -= x.amount;
		}
		x.operator = operator; x.number = number; x.serviceType = type; x.isPostpaid = r.param("is_postpaid");
		if (SLOW_GATEWAYS.contains(operator)) {
			x.state = "pending";
			x.txn = b.record(m.mobile, operator, "recharge", "pending", x.amount);
			return json("STATUSCODE", "2", "STATUS", "Transaction Pending",
					"responseStatus", "Your recharge is pending with " + operator);
		}
		x.txn = b.record(m.mobile, operator, "recharge", "success", x.amount);
		settle(x);
		return json("STATUSCODE", "0", "STATUS", "Success", "responseStatus", done(x) + ". Wallet balance Rs " + money(m.balance));
	}

	private String requery(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		Recharge x = m == null ? null : recharges(m).get(String.valueOf(r.param("rec_mer_txn_id")));
		if (x == null || "otp".equals(x.state)) {
			return status("1", "Invalid transaction");
		}
		// the operator is asked about this recharge: it knows it only by its number, operator and amount
		if (!x.number.equals(r.param("rec_mobileno")) || !x.operator.equals(r.param("service_provider"))
				|| amount(String.valueOf(r.param("amount"))) != x.amount) {
			return status("1", "No such recharge at the operator");
		}
		if ("pending".equals(x.state) && x.amount > SLOW_GATEWAY_LIMIT) {
			x.state = x.txn.status = "failed";
			synchronized (m) {
				m.balance += x.amount;
			}
		} else if ("pending".equals(x.state)) {
			x.txn.status = "success";
			settle(x);
		}
		if ("failed".equals(x.state)) {
			return status("1", x.operator + " refused the recharge: at most Rs " + money(SLOW_GATEWAY_LIMIT) + " at a time");
		}
		return json("STATUSCODE", "0", "STATUS", done(x), "responseStatus", "Success",
				"systemReferance", x.reference, "mobile", x.number, "amount", money(x.amount));
	}

	private void settle(Recharge x) {
		x.state = "success";
		x.reference = b.newId("OPR");
	}

	private static String done(Recharge x) {
		return "Recharge of Rs " + money(x.amount) + " to " + x.number + " (" + x.operator + ") is successful";
	}
}
