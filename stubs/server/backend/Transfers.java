/*
 * Part of the backend stand-in (see Backend): the endpoints of beneficiaries, transfers and paying merchants.
 *
 * Beneficiaries (IFSC or MMID) are kept per member in Member.data; a new one waits for the OTP
 * sent by "SMS" (purpose "beneficiary") and only then is listed and can be paid. The first
 * transfer to a beneficiary stays pending while the bank sets the beneficiary up (STATUSCODE "2").
 * The rule on the app's requery: the bank pays a first transfer of up to NEW_BENEFICIARY_LIMIT and
 * refuses a larger one; a refused transfer is recorded failed and its amount goes back to the
 * wallet. A merchant payment is asked for with an OTP (purpose "pay_to_merchant"); once confirmed,
 * the amount leaves the wallet and the merchant approves the payment: at an outlet with a cash-back
 * rate for the member's type (Deals), the cash-back is credited and recorded, and the server pushes
 * "Merchant Approved" with the member's balance to the member's phone.
 * Seed merchants (merchant id -> name): ZM1001 Annapurna Sweets, ZM1002 City Mart, ZM1003 Sharma Medicals (the
 * last two also partner retailers), and the offers' outlets M2001 Green Leaf Cafe, M2002 Lotus Spa, M2003 Urban
 * Threads, M2004 Sea Breeze Diner.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.money;
import static backend.Backend.status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Transfers {

	/** A member's beneficiary: by IFSC (bank account) or by MMID (mobile banking id). */
	public static final class Beneficiary {
		public final String id, name, bank, branch, account, ifsc, city, state, mmid, mobile;
		public volatile boolean registered, setUp;

		Beneficiary(String id, String name, String bank, String branch, String account, String ifsc,
				String city, String state, String mmid, String mobile) {
			this.id = id; this.name = name; this.bank = bank; this.branch = branch; this.account = account;
			this.ifsc = ifsc; this.city = city; this.state = state; this.mmid = mmid; this.mobile = mobile;
		}

		boolean byMmid() {
			return mmid.length() > 0;
		}
	}

	/** A merchant payment asked for with an OTP, not yet confirmed by the member. */
	private static final class PaymentRequest {
		final String merchantId;
		final double amount;

		PaymentRequest(String merchantId, double amount) {
			this.merchantId = merchantId; this.amount = amount;
		}
	}

	static final Map<String, String> MERCHANTS = new LinkedHashMap<>();
	static {
		MERCHANTS.put("ZM1001", "Annapurna Sweets");
		MERCHANTS.put("ZM1002", "City Mart");
		MERCHANTS.put("ZM1003", "Sharma Medicals");
		MERCHANTS.put("M2001", "Green Leaf Cafe");
		MERCHANTS.put("M2002", "Lotus Spa");
		MERCHANTS.put("M2003", "Urban Threads");
		MERCHANTS.put("M2004", "Sea Breeze Diner");
	}

	/** The most that the bank pays in a first transfer to a beneficiary that it is setting up. */
	static final double NEW_BENEFICIARY_LIMIT = 1000;

	private final Backend b;

	Transfers(Backend b) {
		this.b = b;
		b.route("/icashcard/add_beneficiary_ifsc.php", this::addIfsc);
		b.route("/icashcard/add_beneficiary_mmid.php", this::addMmid);
		b.route("/icashcard/beneficiary_register_ifsc_mmid.php", this::register);
		b.route("/icashcard/beneficiary_resend_otp.php", this::resendBeneficiaryOtp);
		b.route("/beneficiary/beneficiary_view.php", this::view);
		b.route("/icashcard/beneficiary_view.php", this::view);
		b.route("/service/transaction.php", this::transfer);
		b.route("/icashcard/transaction_requery.php", this::requery);
		b.route("/icashcard/pay_to_merchant_otp.php", this::merchantOtp);
		b.route("/icashcard/pay_to_merchant_customer.php", this::payMerchant);
		b.route("/icashcard/pay_to_merchant_resend_otp.php", this::resendMerchantOtp);
	}

	/** The member's beneficiaries, registered or waiting for their OTP, in the order added. */
	@SuppressWarnings("unchecked")
	public static Map<String, Beneficiary> beneficiaries(Backend.Member m) {
		return (Map<String, Beneficiary>) m.data.computeIfAbsent("beneficiaries", k -> new LinkedHashMap<String, Beneficiary>());
	}

	/** Seed data for a member: a registered beneficiary by IFSC. */
	public static Beneficiary addIfscBeneficiary(Backend b, Backend.Member m, String name, String bank, String account, String ifsc) {
		return seed(m, new Beneficiary(b.newId("B"), name, bank, "Main", account, ifsc, "Pune", "Maharashtra", "", ""));
	}

	/** Seed data for a member: a registered beneficiary by MMID. */
	public static Beneficiary addMmidBeneficiary(Backend b, Backend.Member m, String name, String mmid, String mobile) {
		return seed(m, new Beneficiary(b.newId("B"), name, "", "", "", "", "", "", mmid, mobile));
	}

	private static Beneficiary seed(Backend.Member m, Beneficiary n) {
		n.registered = true;
		beneficiaries(m).put(n.id, n);
		return n;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, PaymentRequest> paymentRequests(Backend.Member m) {
		return (Map<String, PaymentRequest>) m.data.computeIfAbsent("merchantPaymentRequests", k -> new LinkedHashMap<String, PaymentRequest>());
	}

	private static String text(Backend.Request r, String name) {
		String v = r.param(name);
		return v == null ? "" : v.trim();
	}

	// ---- beneficiaries ----

	private String addIfsc(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		String name = text(r, "beneficiary_name"), bank = text(r, "bank_name"), branch = text(r, "branch_name"),
				account = text(r, "account_no"), ifsc = text(r, "ifsc").toUpperCase(), city = text(r, "city"), state = text(r, "state");
		if (name.isEmpty() || bank.isEmpty() || branch.isEmpty() || city.isEmpty() || state.isEmpty()) {
			return status("1", "Please fill all the beneficiary details");
		}
		if (!account.matches("\\d{9,18}")) {
			return status("1", "Invalid account number");
		}
		if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
			return status("1", "Invalid IFSC code");
		}
		return add(m, new Beneficiary(b.newId("B"), name, bank, branch, account, ifsc, city, state, "", ""));
	}

	private String addMmid(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		String name = text(r, "beneficiary_name"), mmid = text(r, "mmid"), mobile = text(r, "beneficiary_mobile");
		if (name.isEmpty()) {
			return status("1", "Please fill all the beneficiary details");
		}
		if (!mmid.matches("\\d{7}")) {
			return status("1", "Invalid MMID");
		}
		if (!mobile.matches("[6-9]\\d{9}")) {
			return status("1", "Invalid beneficiary mobile number");
		}
		return add(m, new Beneficiary(b.newId("B"), name, "", "", "", "", "", "", mmid, mobile));
	}

	private String add(Backend.Member m, Beneficiary n) {
		Map<String, Beneficiary> all = beneficiaries(m);
		synchronized (all) {
			for (Beneficiary o : all.values()) {
				if (o.registered && o.account.equals(n.account) && o.ifsc.equals(n.ifsc) && o.mmid.equals(n.mmid)
						&& o.mobile.equals(n.mobile)) {
					return status("1", "This beneficiary is already added");
				}
			}
			all.put(n.id, n);
		}
		b.sendOtp("beneficiary", m.mobile);
		return json("STATUSCODE", "0", "STATUS", "OTP sent to your mobile number", "BENEID", n.id);
	}

	private String register(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		Beneficiary n = beneficiaries(m).get(text(r, "bene_id"));
		if (n == null || n.registered) {
			return status("1", "No beneficiary is waiting for verification");
		}
		if (!b.takeOtp("beneficiary", m.mobile, text(r, "otp"))) {
			return status("1", "Invalid OTP");
		}
		n.registered = true;
		return status("0", "Beneficiary registered successfully");
	}

	private String resendBeneficiaryOtp(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		for (Beneficiary n : beneficiaries(m).values()) {
			if (!n.registered) {
				b.sendOtp("beneficiary", m.mobile);
				return status("0", "OTP sent to your mobile number");
			}
		}
		return status("1", "No beneficiary is waiting for verification");
	}

	/** Both list screens read this one list: every registered beneficiary, flagged IFSC or MMID. */
	private String view(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		JSONArray items = new JSONArray();
		for (Beneficiary n : beneficiaries(m).values()) {
			if (n.registered) {
				items.put(new JSONObject(row(n)));
			}
		}
		if (items.length() == 0) {
			return status("1", "No beneficiary added");
		}
		return new JSONObject(status("0", "Success")).put("ITEM", items).toString();
	}

	private static Map<String, Object> row(Beneficiary n) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("BENEID", n.id);
		row.put("BENENAME", n.name);
		row.put("IFSCSTATUS", n.byMmid() ? "0" : "1");
		row.put("MMIDSTATUS", n.byMmid() ? "1" : "0");
		row.put("BANKNAME", n.bank);
		row.put("BRANCHNAME", n.branch);
		row.put("CITY", n.city);
		row.put("STATE", n.state);
		row.put("IFSCCODE", n.ifsc);
		row.put("ACCOUNTNO", n.account);
		row.put("MMID", n.mmid);
		row.put("MOBILE", n.mobile);
		row.put("BENESTATUS", "1");
		row.put("IMPSIFSCENABLE", n.byMmid() ? "0" : "1");
		row.put("IMPSMMIDENABLE", n.byMmid() ? "1" : "0");
		row.put("IMPSNEFTENABLE", n.byMmid() ? "0" : "1");
		row.put("DELETESTATUS", "0");
		return row;
	}

	// ---- transfers to beneficiaries ----

	private String transfer(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		Beneficiary n = beneficiaries(m).get(text(r, "beneficiary_id"));
		if (n == null || !n.registered) {
			return status("1", "Invalid beneficiary");
		}
		double amount = Backend.amount(r.param("amount"));
		if (Double.isNaN(amount)) {
			return status("1", "Invalid amount");
		}
		synchronized (m) {
			if (amount > m.balance) {
				return status("1", "Insufficient balance");
			}
			m.balance -= amount;
		}
		if (!n.setUp) {
			// the bank is still setting up this beneficiary: the money is held and the transfer pending
			n.setUp = true;
			Backend.Txn t = b.record(m.mobile, n.name, "beneficiary", "pending", amount);
			return json("STATUSCODE", "2", "STATUS", "Transaction pending", "MERTXN", t.txnId);
		}
		Backend.Txn t = b.record(m.mobile, n.name, "beneficiary", "success", amount);
		return json("STATUSCODE", "0", "STATUS", "Success", "MERTXN", t.txnId);
	}

	private String requery(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		Backend.Txn t = find(m, text(r, "mer_txn_id"), "beneficiary");
		if (t == null) {
			return status("1", "Invalid transaction");
		}
		if ("pending".equals(t.status) && t.amount > NEW_BENEFICIARY_LIMIT) {
			t.status = "failed";
			synchronized (m) {
				m.balance += t.amount;
			}
		} else if ("pending".equals(t.status)) {
			t.status = "success";
		}
		return "success".equals(t.status) ? status("0", "Success")
				: status("1", "Transaction failed: a new beneficiary can be sent at most Rs " + money(NEW_BENEFICIARY_LIMIT));
	}

	private Backend.Txn find(Backend.Member m, String txnId, String kind) {
		if (m == null) {
			return null;
		}
		synchronized (b.txns) {
			for (Backend.Txn t : b.txns) {
				if (t.txnId.equals(txnId) && t.kind.equals(kind) && t.mobile.equals(m.mobile)) {
					return t;
				}
			}
		}
		return null;
	}

	// ---- paying merchants ----

	private String merchantOtp(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		String merchantId = text(r, "merchant_id");
		if (!MERCHANTS.containsKey(merchantId)) {
			return status("1", "Invalid merchant id");
		}
		double amount = Backend.amount(r.param("amount"));
		if (Double.isNaN(amount)) {
			return status("1", "Invalid amount");
		}
		if (amount > m.balance) {
			return status("1", "Insufficient balance");
		}
		String id = b.newId("PMT");
		paymentRequests(m).put(id, new PaymentRequest(merchantId, amount));
		b.sendOtp("pay_to_merchant", m.mobile);
		return json("STATUSCODE", "0", "STATUS", "OTP sent to your mobile number", "PAYMERTXN", id);
	}

	/** Replies {"result": "Success"} or {"result": <reason>}. */
	private String payMerchant(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return json("result", "You are not a registered member");
		}
		PaymentRequest p = paymentRequests(m).get(text(r, "pay_mer_txn_id"));
		if (p == null) {
			return json("result", "Invalid transaction");
		}
		if (Backend.amount(r.param("amount")) != p.amount) {
			return json("result", "Amount does not match the OTP request");
		}
		if (!b.takeOtp("pay_to_merchant", m.mobile, text(r, "otp"))) {
			return json("result", "Invalid OTP");
		}
		synchronized (m) {
			if (p.amount > m.balance) {
				return json("result", "Insufficient balance");
			}
			m.balance -= p.amount;
		}
		paymentRequests(m).remove(text(r, "pay_mer_txn_id"));
		approve(m, b.record(m.mobile, MERCHANTS.get(p.merchantId), "merchant", "pending", p.amount), p.merchantId);
		return json("result", "Success");
	}

	private String resendMerchantOtp(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		if (m == null) {
			return status("1", "You are not a registered member");
		}
		if (paymentRequests(m).isEmpty()) {
			return status("1", "No payment is waiting for an OTP");
		}
		b.sendOtp("pay_to_merchant", m.mobile);
		return status("0", "OTP has been resent to your mobile number");
	}

	/** The merchant approves the payment; the member gets the outlet's cash-back and a push. */
	private void approve(Backend.Member m, Backend.Txn t, String merchantId) {
		t.status = "success";
		String note = t.merchantName + " approved your payment of Rs " + money(t.amount);
		double cashBack = Math.round(t.amount * b.deals.cashBackRate(merchantId, m.memberType)) / 100.0;
		if (cashBack > 0) {
			synchronized (m) {
				m.balance += cashBack;
			}
			b.record(m.mobile, t.merchantName, "cashback", "success", cashBack);
			note += " and Rs " + money(cashBack) + " cash back";
		}
		b.push(m, json("GCMPurpose", "Merchant Approved", "notificationMsg", note, "WalletBalance", money(m.balance)));
	}

	/** The member's transactions of one kind ("beneficiary" or "merchant"), oldest first. */
	public static List<Backend.Txn> txns(Backend b, String mobile, String kind) {
		List<Backend.Txn> out = new ArrayList<>();
		synchronized (b.txns) {
			for (Backend.Txn t : b.txns) {
				if (t.mobile.equals(mobile) && t.kind.equals(kind)) {
					out.add(t);
				}
			}
		}
		return out;
	}
}
