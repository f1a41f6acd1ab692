/*
 * Part of the backend stand-in (see Backend): the endpoints of the free wifi hotspot: ads, usage recharge, install registration.
 * The ad feed hands out its seed ads (small images served here too). A wifi recharge opens an
 * order for a known member and one of the offered amounts; CCAvenue is billing, so the order
 * stays unpaid. The gateway's payment page (CCAvenue, billing) ends at once: it sends the browser
 * to the merchant's response handler, which ends on the success page for an order that test code
 * alone has marked paid, and on the failure page otherwise. An install report counts, in the
 * member's data, each time the app says it is installed for them.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Wifi {

	/** The seed ads: the image of each is served at this path on the wifi portal. */
	public static final String[] ADS = {"/wi_fi_data/ads/ad0.bmp", "/wi_fi_data/ads/ad1.bmp"};

	/** The key of a member's wifi recharge orders in Member.data. */
	private static final String ORDERS = "wifi_orders";

	/** A recharge order for wifi time, kept in its member's data under ORDERS. */
	public static final class Order {
		public final String id, mobile;
		public final int amount;
		/** Set by test code alone: the gateway never pays. */
		public volatile boolean paid;

		Order(String id, String mobile, int amount) {
			this.id = id; this.mobile = mobile; this.amount = amount;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Order> orders(Backend.Member m) {
		return (Map<String, Order>) m.data.computeIfAbsent(ORDERS, k -> new LinkedHashMap<String, Order>());
	}

	/** How many times the app has reported itself installed for this member. */
	public static int installs(Backend.Member m) {
		return ((AtomicInteger) m.data.computeIfAbsent("wifi_installs", k -> new AtomicInteger())).get();
	}

	private final Backend b;

	Wifi(final Backend b) {
		this.b = b;
		b.route("/wi_fi_data/wifi_ads.php", r -> {
			List<Map<String, Object>> ads = new ArrayList<>();
			for (String path : ADS) {
				Map<String, Object> ad = new LinkedHashMap<>();
				ad.put("image_url", "https://wifiportal.example" + path);
				ads.add(ad);
			}
			return json("STATUSCODE", "0", "STATUS", ads.size() + " ads", "ads", ads);
		});
		for (int i = 0; i < ADS.length; i++) {
			final String image = Backend.bitmap(0x10, 0x20 + 0x40 * i, 0x70);
			b.route(ADS[i], r -> image);
		}
		b.route("/wi_fi_data/app_installed.php", r -> {
			Backend.Member m = b.member(r.param("user_mobileno"));
			if (m == null || !"Success".equals(r.param("status"))) {
				return status("1", "Unknown member");
			}
			((AtomicInteger) m.data.computeIfAbsent("wifi_installs", k -> new AtomicInteger())).incrementAndGet();
			return status("0", "Installation recorded");
		});
		b.route("/mobile_app/wifi_recharge.php", r -> {
			Backend.Member m = b.member(r.param("mobile"));
			String amount = r.param("amount");
			if (m == null || !("10".equals(amount) || "20".equals(amount))) {
				return "false";
			}
			Order o = new Order(b.newId("WIFI"), m.mobile, Integer.parseInt(amount));
			orders(m).put(o.id, o);
			b.say("wifi order " + o.id + " opened: Rs " + amount + " for " + m.mobile);
			return o.id;
		});
		b.route("/ecom_app/GetRSA_wifi.php", r -> {
			if (b.order(ORDERS, r.param("order_id")) == null) {
				return "ERROR: invalid order id";
			}
			return b.rsaPublicKey();
		});
		b.route("/transaction/initTrans", r -> {
			Order o = b.order(ORDERS, r.param("order_id"));
			boolean paid = o != null && o.paid && b.rsaDecrypt(r.param("enc_val")).equals("amount=" + o.amount + "&currency=INR");
			return Backend.redirect(r.param(paid ? "redirect_url" : "cancel_url") + "?order_id=" + r.param("order_id")
					+ "&order_status=" + (paid ? "Success" : "Failure"));
		});
		b.route("/ecom_app/ccav_response_handler_wifi.php", r -> {
			Order o = b.order(ORDERS, r.param("order_id"));
			boolean paid = o != null && o.paid && "Success".equals(r.param("order_status"));
			return Backend.redirect("https://pay.example/ecom_app/wifi_recharge_" + (paid ? "success" : "failure") + ".php");
		});
		b.route("/ecom_app/wifi_recharge_success.php", r -> "<html><body>Wifi recharge successful</body></html>");
		b.route("/ecom_app/wifi_recharge_failure.php", r -> "<html><body>Wifi recharge failed</body></html>");
	}
}
