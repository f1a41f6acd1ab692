/*
 * Part of the backend stand-in (see Backend): the endpoints of deals online, deals near me and offers near me.
 * Seed data: merchants' outlets with their places and offers, deals near those outlets, deals sold online and the
 * main categories. The lists are computed from the place the app sends (outlets within RADIUS_KM, nearest first) and
 * leave out the merchants that the asking member has blocked. Buying a deal takes its price from the member's wallet
 * once the OTP sent for it is given back; a partner that issues its codes later leaves the purchase pending ("2")
 * until the app requeries it.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Deals {

	static final double RADIUS_KM = 15;
	static final List<String> CATEGORIES = Arrays.asList("Food", "Wellness", "Shopping", "Entertainment");

	/** A merchant's outlet. */
	static final class Outlet {
		final String id, merchantId, terminalId, name, category, mainCategory, phone, address, city, state, area;
		final double lat, lng;
		final String freeOffer, paidOffer;

		Outlet(String id, String merchantId, String name, String category, String mainCategory, String phone,
				String address, String area, String city, String state, double lat, double lng, String freeOffer, String paidOffer) {
			this.id = id; this.merchantId = merchantId; this.terminalId = "T" + merchantId.substring(1); this.name = name;
			this.category = category; this.mainCategory = mainCategory; this.phone = phone; this.address = address;
			this.area = area; this.city = city; this.state = state; this.lat = lat; this.lng = lng;
			this.freeOffer = freeOffer; this.paidOffer = paidOffer;
		}
	}

	/** A deal: at an outlet (deals near me) or sold online (outlet null). Price = what the deal code costs. */
	static final class Deal {
		final String id, title, details, merchantId;
		final Outlet outlet;
		final double price, mrp, priceToCustomer;
		/** The partner issues its codes later: a purchase stays pending until requeried. */
		final boolean issuedLater;

		Deal(String id, String title, String details, String merchantId, Outlet outlet, double price, double mrp,
				double priceToCustomer, boolean issuedLater) {
			this.id = id; this.title = title; this.details = details; this.merchantId = merchantId; this.outlet = outlet;
			this.price = price; this.mrp = mrp; this.priceToCustomer = priceToCustomer; this.issuedLater = issuedLater;
		}
	}

	/** One purchase of a deal, from the OTP request on. */
	static final class Order {
		final String id, mobile, purpose;
		final Deal deal;
		volatile String status = "Awaiting OTP";
		volatile String code;
		volatile Backend.Txn txn;

		Order(String id, String mobile, String purpose, Deal deal) {
			this.id = id; this.mobile = mobile; this.purpose = purpose; this.deal = deal;
		}
	}

	final List<Outlet> outlets = new ArrayList<>();
	final Map<String, Deal> nearDeals = Collections.synchronizedMap(new java.util.LinkedHashMap<String, Deal>());
	final Map<String, Deal> onlineDeals = Collections.synchronizedMap(new java.util.LinkedHashMap<String, Deal>());
	final Map<String, Order> orders = new ConcurrentHashMap<>();
	private final Backend b;

	Deals(Backend b) {
		this.b = b;
		Outlet cafe = outlet("O1", "M2001", "Green Leaf Cafe", "Cafe", "Food", "08041112222", "12 MG Road", "MG Road",
				"Bengaluru", "Karnataka", 12.9750, 77.6050, "5%", "10%");
		Outlet spa = outlet("O2", "M2002", "Lotus Spa", "Spa", "Wellness", "08041113333", "4 Residency Road",
				"Shanthala Nagar", "Bengaluru", "Karnataka", 12.9680, 77.6010, "8%", "15%");
		Outlet store = outlet("O3", "M2003", "Urban Threads", "Apparel", "Shopping", "08041114444", "88 Brigade Road",
				"Ashok Nagar", "Bengaluru", "Karnataka", 12.9720, 77.6070, "3%", "7%");
		Outlet diner = outlet("O4", "M2004", "Sea Breeze Diner", "Restaurant", "Food", "02241115555", "7 Marine Drive",
				"Churchgate", "Mumbai", "Maharashtra", 18.9440, 72.8230, "5%", "10%");
		near(new Deal("N1", "Buffet lunch for two", "Veg and non-veg buffet, weekdays", cafe.merchantId, cafe, 49, 1200, 799, false));
		near(new Deal("N2", "Full body massage", "60 minutes, any therapist", spa.merchantId, spa, 99, 2500, 1499, true));
		near(new Deal("N3", "Flat 40% off on apparel", "On new arrivals", store.merchantId, store, 29, 2000, 1200, false));
		near(new Deal("N4", "Seafood platter", "Serves two", diner.merchantId, diner, 49, 1500, 999, false));
		online(new Deal("D1", "Movie tickets 2 for 1", "Two tickets for the price of one at any partner screen", "M3001", null, 150, 0, 0, false));
		online(new Deal("D2", "Pizza combo meal", "Medium pizza, garlic bread and a drink", "M3002", null, 99, 0, 0, false));
		online(new Deal("D3", "Phone cover voucher", "Any cover from the online store", "M3003", null, 49, 0, 0, true));

		b.route("/api/deals_online.php", this::dealsOnline);
		b.route("/icashcard/buy_deals_get_otp.php", r -> buyGetOtp(r, "deals_online", onlineDeals,
				r.param("deals_id"), "BUYDELTXN"));
		b.route("/api/buy_deals_otp.php", r -> buyWithOtp(r, "deals_online", r.param("buy_deal_txn_id")));
		b.route("/icashcard/buy_deals_get_requery.php", r -> requery(r, "deals_online", r.param("buy_deal_txn_id")));
		b.route("/icashcard/buy_deals_get_resend_otp.php", r -> resendOtp(r, "deals_online"));

		b.route("/icashcard/deals_near_you.php", this::dealsNearYou);
		b.route("/catalog/main_category_list.php", this::categories);
		b.route("/icashcard/buy_near_deals_get_otp.php", r -> buyGetOtp(r, "deals_near", nearDeals,
				r.param("near_deals_id"), "NRBUYDELTXN"));
		b.route("/icashcard/buy_near_deals_otp.php", r -> buyWithOtp(r, "deals_near", r.param("near_buy_deal_txn_id")));
		b.route("/icashcard/buy_near_deals_get_requery.php", r -> requery(r, "deals_near", r.param("near_buy_deal_txn_id")));
		b.route("/icashcard/buy_near_deals_get_resend_otp.php", r -> resendOtp(r, "deals_near"));

		b.route("/icashcard/outlet_list_for_city_wallet.php", this::outletsNear);
		b.route("/api/main_category_list.php", this::categories);
		b.route("/mobile_app/merchant_black_list.php", this::blockMerchant);
	}

	private Outlet outlet(String id, String merchantId, String name, String category, String mainCategory, String phone,
			String address, String area, String city, String state, double lat, double lng, String free, String paid) {
		Outlet o = new Outlet(id, merchantId, name, category, mainCategory, phone, address, area, city, state, lat, lng, free, paid);
		outlets.add(o);
		image(id + "_80"); // the app asks for an outlet's picture in size 80
		return o;
	}

	private void near(Deal d) {
		nearDeals.put(d.id, d);
	}

	private void online(Deal d) {
		onlineDeals.put(d.id, d);
	}

	/** The cash-back rate, in percent, that this merchant's outlet gives a member of this type, or 0. */
	double cashBackRate(String merchantId, String memberType) {
		for (Outlet o : outlets) {
			if (o.merchantId.equals(merchantId)) {
				return Double.parseDouble(("Paid Member".equalsIgnoreCase(memberType) ? o.paidOffer : o.freeOffer).replace("%", ""));
			}
		}
		return 0;
	}

	/** The merchants this member has blocked (kept in Member.data). */
	@SuppressWarnings("unchecked")
	static Set<String> blocked(Backend.Member m) {
		return (Set<String>) m.data.computeIfAbsent("blockedMerchants", k -> ConcurrentHashMap.newKeySet());
	}

	private String image(String id) {
		return b.image("https://deals.example/images/" + id + ".png");
	}

	// ---- lists ----

	private String dealsOnline(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("mobile"));
		if (m == null) {
			return Backend.status("1", "Unknown member");
		}
		JSONArray venues = new JSONArray();
		for (Deal d : new ArrayList<>(onlineDeals.values())) {
			if (!blocked(m).contains(d.merchantId)) {
				venues.put(new JSONObject().put("id", d.id).put("name", d.title).put("two_line_offer", d.details)
						.put("amount", Backend.money(d.price)).put("img_url", image(d.id)));
			}
		}
		return new JSONObject().put("venues", venues).toString();
	}

	/** The member's place as sent, or null when it is missing or not a place ("0.0" is what the app sends without one). */
	private static double[] place(Backend.Request r) {
		try {
			double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
			return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Outlets within RADIUS_KM of the place, nearest first, without the member's blocked merchants. */
	private List<Outlet> outletsAround(double[] at, Backend.Member m) {
		List<Outlet> found = new ArrayList<>();
		for (Outlet o : outlets) {
			if (Backend.km(at[0], at[1], o.lat, o.lng) <= RADIUS_KM && !blocked(m).contains(o.merchantId)) {
				found.add(o);
			}
		}
		found.sort((x, y) -> Double.compare(Backend.km(at[0], at[1], x.lat, x.lng), Backend.km(at[0], at[1], y.lat, y.lng)));
		return found;
	}

	private String dealsNearYou(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("mobile"));
		double[] at = place(r);
		if (m == null || at == null) {
			return Backend.status("1", m == null ? "Unknown member" : "Location required");
		}
		JSONArray venues = new JSONArray();
		for (Outlet o : outletsAround(at, m)) {
			for (Deal d : new ArrayList<>(nearDeals.values())) {
				if (d.outlet == o) {
					venues.put(new JSONObject().put("deal_id", d.id).put("deals_partner", o.name)
							.put("outlet_address", o.address).put("website", "https://deals.example/partner/" + o.id)
							.put("deal_title", d.title).put("deal_details", d.details).put("deal_category", o.mainCategory)
							.put("deal_city", o.city).put("deal_state", o.state).put("deal_city_area", o.area)
							.put("enquiry_number", o.phone).put("outlet_timings", "10 AM - 10 PM")
							.put("mrp_value", Backend.money(d.mrp)).put("price_to_customer", Backend.money(d.priceToCustomer))
							.put("comm_to_zing", Backend.money(d.price)).put("about_deal", d.details)
							.put("img_url", image(d.id)).put("terms_cond", "Valid for 30 days from purchase")
							.put("latitude", String.valueOf(o.lat)).put("longitude", String.valueOf(o.lng)));
				}
			}
		}
		return new JSONObject().put("venues", venues).toString();
	}

	private String outletsNear(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("mobile"));
		double[] at = place(r);
		if (m == null || at == null) {
			return Backend.status("1", m == null ? "Unknown member" : "Location required");
		}
		JSONArray venues = new JSONArray();
		for (Outlet o : outletsAround(at, m)) {
			venues.put(new JSONObject().put("id", o.id).put("name", o.name).put("contact_no", o.phone)
					.put("location_lat", String.valueOf(o.lat)).put("location_lng", String.valueOf(o.lng))
					.put("country", "India").put("address", o.address + ", " + o.area + ", " + o.city)
					.put("categories_name", o.category).put("img_url_prefix", "https://deals.example/images/" + o.id + "_")
					.put("img_url_suffix", ".png").put("offer_free_member_discount", o.freeOffer)
					.put("offer_paid_member_discount", o.paidOffer).put("pay_type_card", "Y").put("pay_type_wallet", "Y")
					.put("merchant_id", o.merchantId).put("terminal_id", o.terminalId).put("main_category", o.mainCategory));
		}
		return new JSONObject().put("venues", venues).toString();
	}

	private String categories(Backend.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (String c : CATEGORIES) {
			list.put(new JSONObject().put("category", c));
		}
		return new JSONObject().put("main_category", list).toString();
	}

	private String blockMerchant(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("mobile"));
		String merchantId = r.param("merchantId");
		boolean known = false;
		for (Outlet o : outlets) {
			known |= o.merchantId.equals(merchantId);
		}
		if (m == null || !known) {
			return new JSONObject().put("result", new JSONObject().put("status", "false")).toString();
		}
		blocked(m).add(merchantId);
		b.say(m.mobile + " blocked merchant " + merchantId);
		return new JSONObject().put("result", new JSONObject().put("status", "true")).toString();
	}

	// ---- buying a deal ----

	private String buyGetOtp(Backend.Request r, String purpose, Map<String, Deal> deals, String dealId, String txnKey) {
		Backend.Member m = b.member(r.param("user_mobileno"));
		Deal d = dealId == null ? null : deals.get(dealId);
		if (m == null) {
			return Backend.status("1", "Unknown member");
		}
		if (d == null || blocked(m).contains(d.merchantId)) {
			return Backend.status("1", "This deal is not available");
		}
		if (m.balance < d.price) {
			return Backend.status("1", "Insufficient balance in your wallet to buy this deal");
		}
		Order o = new Order(b.newId(purpose.equals("deals_near") ? "NRD" : "DL"), m.mobile, purpose, d);
		orders.put(o.id, o);
		b.sendOtp(purpose, m.mobile);
		return Backend.json("STATUSCODE", "0", "STATUS", "OTP sent to your mobile", txnKey, o.id);
	}

	private Order order(Backend.Request r, String purpose, String id) {
		Order o = id == null ? null : orders.get(id);
		return o != null && o.purpose.equals(purpose) && o.mobile.equals(r.param("user_mobileno")) ? o : null;
	}

	private String buyWithOtp(Backend.Request r, String purpose, String id) {
		Order o = order(r, purpose, id);
		if (o == null || !o.status.equals("Awaiting OTP")) {
			return Backend.status("1", "Transaction not found");
		}
		Backend.Member m = b.member(o.mobile);
		if (!b.takeOtp(purpose, o.mobile, r.param("otp"))) {
			return Backend.status("1", "Invalid OTP");
		}
		synchronized (m) {
			if (m.balance < o.deal.price) {
				o.status = "Failed";
				return Backend.status("1", "Insufficient balance in your wallet to buy this deal");
			}
			m.balance -= o.deal.price;
		}
		String merchant = o.deal.outlet != null ? o.deal.outlet.name + " - " + o.deal.title : o.deal.title;
		if (o.deal.issuedLater) {
			o.status = "Pending";
			o.txn = b.record(m.mobile, merchant, "Deal", "Pending", o.deal.price);
			return Backend.status("2", "Your deal is being processed by the partner");
		}
		o.txn = b.record(m.mobile, merchant, "Deal", "Success", o.deal.price);
		return Backend.status("0", issue(o));
	}

	/** The partner's deal code, "sent by SMS". */
	private String issue(Order o) {
		o.code = "DC" + o.id.replaceAll("\\D", "");
		o.status = "Success";
		b.say("SMS to " + o.mobile + " (deal code): " + o.code + " for " + o.deal.title);
		return "Deal bought. Your deal code " + o.code + " has been sent to your mobile";
	}

	private String requery(Backend.Request r, String purpose, String id) {
		Order o = order(r, purpose, id);
		if (o == null || !(o.status.equals("Pending") || o.status.equals("Success"))) {
			return Backend.status("1", "Transaction not found");
		}
		if (o.status.equals("Pending")) {
			o.txn.status = "Success";
			return Backend.status("0", issue(o));
		}
		return Backend.status("0", "Your deal code " + o.code + " has been sent to your mobile");
	}

	private String resendOtp(Backend.Request r, String purpose) {
		String mobile = r.param("user_mobileno");
		for (Order o : orders.values()) {
			if (o.purpose.equals(purpose) && o.mobile.equals(mobile) && o.status.equals("Awaiting OTP")) {
				b.sendOtp(purpose, mobile);
				return Backend.status("0", "OTP sent again");
			}
		}
		return Backend.status("1", "No deal purchase is waiting for an OTP");
	}
}
