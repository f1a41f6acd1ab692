/*
 * Part of the backend stand-in (see Backend): the endpoints of adding money to the wallet, PayU and CCAvenue orders.
 * An order is opened for a member and an amount; the payment gateway is billing, so an order stays
 * unpaid unless test code sets Order.paid. A paid wallet order is credited once by top_up.php.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.status;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Wallet {

	static final String MERCHANT_KEY = "STANDIN", SALT = "standin-salt";

	/** The key of a member's payment orders in Member.data. */
	private static final String ORDERS = "payu_orders";

	/** A payment order as the server keeps it, in its member's data under ORDERS. */
	public static final class Order {
		public final String id, mobile, purpose;
		public final double amount;
		/** Set by test code alone: the gateway never pays. */
		public volatile boolean paid;
		volatile boolean done;

		Order(String id, String mobile, String purpose, double amount) {
			this.id = id; this.mobile = mobile; this.purpose = purpose; this.amount = amount;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Order> orders(Backend.Member m) {
		return (Map<String, Order>) m.data.computeIfAbsent(ORDERS, k -> new LinkedHashMap<String, Order>());
	}

	private final Backend b;

	Wallet(final Backend b) {
		this.b = b;
		b.route("/icashcard/paywallet_load_gi.php", r -> {
			Order o = open(r.param("user_mobileno"), r.param("amount"), "wallet");
			Map<String, Object> result = new LinkedHashMap<>();
			if (o == null) {
				result.put("status", "false");
				result.put("message", "Unable to open an order");
			} else {
				result.put("orderid", o.id);
				result.put("merchantKey", MERCHANT_KEY);
				result.put("amount", Backend.money(o.amount));
			}
			return json("result", result);
		});
		b.route("/icashcard/paywallet_load_gi_hash.php", this::hash);
		b.route("/icashcard/paywallet_load_check.php", this::check);
		b.route("/icashcard/top_up.php", r -> {
			Order o = b.order(ORDERS, r.param("order_id"));
			double amount = Backend.amount(r.param("amount"));
			if (o == null || !"wallet".equals(o.purpose) || !o.mobile.equals(r.param("user_mobileno"))
					|| amount != o.amount) {
				return status("1", "Invalid order");
			}
			synchronized (o) {
				if (!o.paid || o.done) {
					return status("1", o.done ? "Order already loaded" : "Payment not received");
				}
				o.done = true;
			}
			Backend.Member m = b.member(o.mobile);
			synchronized (m) {
				m.balance += o.amount;
			}
			b.record(o.mobile, "Wallet load", "load", "success", o.amount);
			return json("STATUSCODE", "0", "STATUS", "Wallet loaded", "BALANCE", Backend.money(m.balance));
		});
		b.route("/ecom_app/get_rsa_key_gi.php", r -> {
			if (b.order(ORDERS, r.param("order_id")) == null) {
				return "ERROR: invalid order id";
			}
			return b.rsaPublicKey();
		});
	}

	private Order open(String mobile, String amountText, String purpose) {
		Backend.Member m = b.member(mobile);
		double amount = Backend.amount(amountText);
		if (m == null || Double.isNaN(amount)) {
			return null;
		}
		Order o = new Order(b.newId("ORD"), mobile, purpose, amount);
		orders(m).put(o.id, o);
		b.say("order " + o.id + " opened: " + purpose + " of " + Backend.money(amount) + " for " + mobile);
		return o;
	}

	/** PayU's payment hash over the fields the app sends, with the member's name and e-mail added. */
	private String hash(Backend.Request r) throws Exception {
		Order o = b.order(ORDERS, r.param("txnid"));
		double amount = Backend.amount(r.param("amount"));
		if (o == null || amount != o.amount
				|| !(MERCHANT_KEY + ":" + o.mobile).equals(r.param("user_credentials"))) {
			return status("1", "Invalid payment details");
		}
		Backend.Member m = b.member(o.mobile);
		String name = m.name == null ? "" : m.name, email = m.email == null ? "" : m.email;
		String text = String.join("|", MERCHANT_KEY, o.id, r.param("amount"), r.param("productinfo"), name, email,
				"", "", "", "", "", "", "", "", "", "", SALT);
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-512").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", x));
		}
		Map<String, Object> hashes = new LinkedHashMap<>();
		hashes.put("key", MERCHANT_KEY);
		hashes.put("firstname", name);
		hashes.put("email", email);
		hashes.put("hash", hex.toString());
		return json("STATUSCODE", "0", "STATUS", "Success", "HASHES", hashes);
	}

	private String check(Backend.Request r) {
		Order o = b.order(ORDERS, r.param("order_id"));
		if (o == null) {
			return json("statusCode", 1, "statusMsg", "Invalid order id");
		}
		if (!o.paid) {
			return json("statusCode", 1, "statusMsg", "Payment not received, the transaction is not complete");
		}
		return json("statusCode", 0, "statusMsg", "Success");
	}
}
