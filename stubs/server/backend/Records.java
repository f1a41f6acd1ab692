/*
 * Part of the backend stand-in (see Backend): the endpoints of transaction history, profile and location notifications.
 * The four history lists read the transactions that the other jobs record (Backend.Txn, any case):
 * status "success" is completed, "pending" is pending, any other status is unsuccessful, and kind
 * "cashback" goes to the cash-back list alone. A profile is kept in its member's data under
 * "profile". The located offers are seed data; an offer is near within RADIUS_KM.
 */
package backend;

import static backend.Backend.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Records {

	static final String[] PROFILE = {"title", "name", "alt_mobile", "alt_email", "gender", "age", "dob", "address"};
	static final double RADIUS_KM = 5;

	/** Offers that merchants post for the places they are at: latitude, longitude, image, message. */
	static final Object[][] OFFERS = {
		{12.9716, 77.5946, "https://offers.example/images/offer_coffee.png", "Coffee Corner: a free cookie with any coffee"},
		{12.9750, 77.6050, "https://offers.example/images/offer_books.png", "Page Turners: 20% off every book today"},
		{19.0760, 72.8777, "https://offers.example/images/offer_shoes.png", "Step Up Shoes: buy one, get one at half price"},
	};

	private final Backend b;

	Records(Backend b) {
		this.b = b;
		for (Object[] o : OFFERS) {
			b.image((String) o[2]);
		}
		history("/icashcard/member_completed_txn_details.php", "amount", t -> !cashback(t) && is(t, "success"));
		history("/icashcard/member_pending_txn_details.php", "amount", t -> !cashback(t) && is(t, "pending"));
		history("/icashcard/member_unsuccess_txn_details.php", "amount",
				t -> !cashback(t) && !is(t, "success") && !is(t, "pending"));
		history("/icashcard/member_cash_back_txn_details.php", "cashback_amount", Records::cashback);
		b.route("/service/view_profile.php", r -> {
			Backend.Member m = b.member(r.param("mobile"));
			if (m == null) {
				return json("error", "Member not found");
			}
			Map<String, String> shown = new LinkedHashMap<>(profile(m));
			shown.remove("gender");
			return json("view_profile", shown);
		});
		b.route("/api/update_profile.php", r -> {
			Backend.Member m = b.member(r.param("mobile"));
			if (m == null) {
				return "Member not found";
			}
			String name = r.param("name");
			if (name == null || name.trim().isEmpty()) {
				return "Name is required";
			}
			Map<String, String> p = profile(m);
			for (String field : PROFILE) {
				String v = r.param(field);
				p.put(field, v == null ? "" : v.trim());
			}
			return "Success";
		});
		b.route("/icashcard/offer_notefication.php", r -> {
			if (b.member(r.param("mobile")) == null) {
				return json("status", "Invalid member");
			}
			double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
			List<Map<String, String>> near = new ArrayList<>();
			for (Object[] o : OFFERS) {
				if (Backend.km(lat, lng, (Double) o[0], (Double) o[1]) <= RADIUS_KM) {
					Map<String, String> offer = new LinkedHashMap<>();
					offer.put("img_url", (String) o[2]);
					offer.put("mesg", (String) o[3]);
					near.add(offer);
				}
			}
			return near.isEmpty() ? json("status", "No offers near you", "result", near)
					: json("status", "Success", "result", near);
		});
	}

	private void history(String path, final String amountKey, final Predicate<Backend.Txn> shown) {
		b.route(path, r -> {
			String mobile = r.param("user_mobileno");
			List<Map<String, String>> result = new ArrayList<>();
			synchronized (b.txns) {
				for (Backend.Txn t : b.txns) {
					if (t.mobile.equals(mobile) && shown.test(t)) {
						Map<String, String> row = new LinkedHashMap<>();
						row.put("merchant_name", t.merchantName);
						row.put("txn_id", t.txnId);
						String s = t.status.toLowerCase();
						row.put("status", Character.toUpperCase(s.charAt(0)) + s.substring(1));
						row.put(amountKey, Backend.money(t.amount));
						row.put("date", t.date);
						row.put("time", t.time);
						result.add(0, row); // newest first
					}
				}
			}
			return json("result", result);
		});
	}

	private static boolean is(Backend.Txn t, String status) {
		return status.equalsIgnoreCase(t.status);
	}

	private static boolean cashback(Backend.Txn t) {
		return "cashback".equalsIgnoreCase(t.kind);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> profile(Backend.Member m) {
		return (Map<String, String>) m.data.computeIfAbsent("profile", k -> {
			Map<String, String> p = new LinkedHashMap<>();
			for (String field : PROFILE) {
				p.put(field, "");
			}
			p.put("name", m.name == null ? "" : m.name);
			p.put("alt_email", m.email == null ? "" : m.email);
			return p;
		});
	}
}
