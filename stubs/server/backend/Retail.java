/*
 * Part of the backend stand-in (see Backend): the endpoints of partner retailers, catalogue and cart.
 *
 * Seed retailers, each with categories of products. A retailer is a merchant that the member then pays
 * through pay to merchant, so its id is that merchant's id (ZM1002 City Mart, ZM1003 Sharma Medicals,
 * as Transfers knows them). Each member has one cart (in Member.data "retail_cart"), whichever host
 * the app asks: a line per product, its count raised by each add. Ordering closes the member's lines of
 * one retailer into an order (Member.data "retail_orders") and answers its grand total; paying it is
 * the pay-to-merchant job's part.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.money;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Retail {

	static final class Product {
		final String id, name, description;
		final double price;

		Product(String id, String name, double price, String description) {
			this.id = id; this.name = name; this.price = price; this.description = description;
		}
	}

	static final class Category {
		final String id, name;
		final Map<String, Product> products = new LinkedHashMap<>();

		Category(String id, String name, Product... products) {
			this.id = id; this.name = name;
			for (Product p : products) {
				this.products.put(p.id, p);
			}
		}
	}

	static final class Retailer {
		final String id, name, cashback;
		final Map<String, Category> categories = new LinkedHashMap<>();

		Retailer(String id, String name, String cashback, Category... categories) {
			this.id = id; this.name = name; this.cashback = cashback;
			for (Category c : categories) {
				this.categories.put(c.id, c);
			}
		}
	}

	/** One line of a member's cart. */
	public static final class Line {
		public final String subOrderId, retailId, categoryId, productId;
		public volatile int count;

		public Line(String subOrderId, String retailId, String categoryId, String productId, int count) {
			this.subOrderId = subOrderId; this.retailId = retailId; this.categoryId = categoryId; this.productId = productId;
			this.count = count;
		}
	}

	/** A closed order: the lines it took from the cart and their total. */
	public static final class Order {
		public final String id, retailId;
		public final List<Line> lines;
		public final double total;

		Order(String id, String retailId, List<Line> lines, double total) {
			this.id = id; this.retailId = retailId; this.lines = lines; this.total = total;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Line> cart(Backend.Member m) {
		return (List<Line>) m.data.computeIfAbsent("retail_cart", k -> new ArrayList<Line>());
	}

	@SuppressWarnings("unchecked")
	public static List<Order> orders(Backend.Member m) {
		return (List<Order>) m.data.computeIfAbsent("retail_orders", k -> new ArrayList<Order>());
	}

	private static final String IMAGES = "https://shop.example/icashcard/images/";
	private final Map<String, Retailer> retailers = new LinkedHashMap<>();
	private final Backend b;

	Retail(Backend b) {
		this.b = b;
		retailer(new Retailer("ZM1002", "City Mart", "5%",
				new Category("11", "Groceries",
						new Product("101", "Basmati rice 5 kg", 450, "Long grain, aged one year"),
						new Product("102", "Sunflower oil 1 L", 140, "Refined, fortified with vitamins A and D"),
						new Product("103", "Green tea 100 bags", 250, "Plain green tea")),
				new Category("12", "Household",
						new Product("121", "Detergent powder 2 kg", 299, "For machine and hand wash"))));
		retailer(new Retailer("ZM1003", "Sharma Medicals", "2%",
				new Category("31", "Health care",
						new Product("311", "Digital thermometer", 199, "Reads in 10 seconds"),
						new Product("312", "Hand sanitizer 500 ml", 120, "70% alcohol"))));
		b.route("/icashcard/retail_list.php", r -> list(retailerRows()));
		b.route("/icashcard/retail_category.php", this::categories);
		b.route("/icashcard/retail_category_list.php", this::products);
		b.route("/icashcard/add_to_cart.php", this::add);
		b.route("/cart/add_to_cart_retail.php", this::cartRetailers);
		b.route("/cart/add_to_cart_list.php", this::cartList);
		b.route("/cart/add_to_cart_update.php", this::update);
		b.route("/icashcard/add_to_cart_remove.php", this::remove);
		b.route("/cart/add_to_cart_order.php", this::order);
	}

	private void retailer(Retailer r) {
		retailers.put(r.id, r);
	}

	private JSONArray retailerRows() throws Exception {
		JSONArray rows = new JSONArray();
		for (Retailer r : retailers.values()) {
			rows.put(new JSONObject().put("retailId", r.id).put("retailName", r.name)
					.put("retailImage", b.image(IMAGES + r.id + ".png")).put("retailCashback", r.cashback));
		}
		return rows;
	}

	/** A list reply: status and result rows; an empty list is "false". */
	private static String list(JSONArray rows) throws Exception {
		return new JSONObject().put("status", String.valueOf(rows.length() > 0)).put("result", rows).toString();
	}

	/** The reply to a cart change, as AddItemToCartVO and RemoveFromCartVO read it. */
	private static String done(boolean ok, String message) {
		return json("statuCode", ok ? "0" : "1", "messsge", message, "status", String.valueOf(ok));
	}

	private String categories(Backend.Request r) throws Exception {
		JSONArray rows = new JSONArray();
		Retailer shop = retailers.get(r.param("retail_id"));
		if (shop != null) {
			for (Category c : shop.categories.values()) {
				rows.put(new JSONObject().put("categoryId", c.id).put("categoryName", c.name));
			}
		}
		return list(rows);
	}

	private Category category(String retailId, String categoryId) {
		Retailer shop = retailers.get(retailId);
		return shop == null || categoryId == null ? null : shop.categories.get(categoryId);
	}

	private String products(Backend.Request r) throws Exception {
		JSONArray rows = new JSONArray();
		Category c = category(r.param("retail_id"), r.param("category_id"));
		if (c != null) {
			for (Product p : c.products.values()) {
				rows.put(new JSONObject().put("productId", p.id).put("productName", p.name).put("productPrice", money(p.price))
						.put("productImage", b.image(IMAGES + p.id + ".png")).put("productDescription", p.description));
			}
		}
		return list(rows);
	}

	private Product product(Line l) {
		Category c = category(l.retailId, l.categoryId);
		return c == null ? null : c.products.get(l.productId);
	}

	private String add(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobile_no"));
		Category c = category(r.param("retail_id"), r.param("category_id"));
		String productId = r.param("product_id");
		if (m == null) {
			return done(false, "Unknown member");
		}
		if (c == null || productId == null || !c.products.containsKey(productId)) {
			return done(false, "No such product");
		}
		List<Line> cart = cart(m);
		synchronized (cart) {
			for (Line l : cart) {
				if (l.retailId.equals(r.param("retail_id")) && l.productId.equals(productId)) {
					l.count++;
					return done(true, "Added to cart (" + l.count + " in cart)");
				}
			}
			cart.add(new Line(b.newId("SO"), r.param("retail_id"), c.id, productId, 1));
		}
		return done(true, "Added to cart");
	}

	private String cartRetailers(Backend.Request r) throws Exception {
		JSONArray rows = new JSONArray();
		Backend.Member m = b.member(r.param("user_mobile_no"));
		if (m != null) {
			List<String> seen = new ArrayList<>();
			synchronized (cart(m)) {
				for (Line l : cart(m)) {
					if (!seen.contains(l.retailId)) {
						seen.add(l.retailId);
						rows.put(new JSONObject().put("retailId", l.retailId).put("retailName", retailers.get(l.retailId).name));
					}
				}
			}
		}
		return list(rows);
	}

	private String cartList(Backend.Request r) throws Exception {
		JSONArray rows = new JSONArray();
		Backend.Member m = b.member(r.param("user_mobile_no"));
		if (m != null) {
			synchronized (cart(m)) {
				for (Line l : cart(m)) {
					Product p = product(l);
					if (l.retailId.equals(r.param("retail_id"))) {
						rows.put(new JSONObject().put("retailId", l.retailId).put("productCount", l.count)
								.put("categoryId", l.categoryId).put("productPrice", p.price).put("productName", p.name)
								.put("productImage", b.image(IMAGES + p.id + ".png")).put("subOrderId", l.subOrderId)
								.put("productId", p.id));
					}
				}
			}
		}
		return list(rows);
	}

	/** update_content: the app's UpdateCartResponseVO; each row sets one line's count (0 drops it). */
	private String update(Backend.Request r) throws Exception {
		Backend.Member m = b.member(r.param("user_mobile_no"));
		if (m == null) {
			return done(false, "Unknown member");
		}
		JSONArray rows;
		try {
			rows = new JSONObject(r.param("update_content")).getJSONArray("result");
		} catch (Exception e) {
			return done(false, "Invalid update");
		}
		List<Line> cart = cart(m);
		synchronized (cart) {
			Map<Line, Integer> counts = new LinkedHashMap<>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				Line line = null;
				for (Line l : cart) {
					if (l.subOrderId.equals(row.optString("subOrderId"))) {
						line = l;
					}
				}
				int count = row.optInt("productCount", -1);
				if (line == null || count < 0) {
					return done(false, line == null ? "Item is no longer in the cart" : "Invalid count");
				}
				counts.put(line, count);
			}
			for (Map.Entry<Line, Integer> e : counts.entrySet()) {
				e.getKey().count = e.getValue();
			}
			cart.removeIf(l -> l.count == 0);
		}
		return done(true, "Cart updated");
	}

	private String remove(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobile_no"));
		if (m == null) {
			return done(false, "Unknown member");
		}
		String id = r.param("sub_order_id");
		boolean removed;
		synchronized (cart(m)) {
			removed = cart(m).removeIf(l -> l.subOrderId.equals(id));
		}
		return done(removed, removed ? "Removed from cart" : "Item is not in the cart");
	}

	private String order(Backend.Request r) {
		Backend.Member m = b.member(r.param("user_mobile_no"));
		String retailId = r.param("retail_id");
		List<Line> taken = new ArrayList<>();
		double total = 0;
		if (m != null) {
			synchronized (cart(m)) {
				for (Iterator<Line> it = cart(m).iterator(); it.hasNext(); ) {
					Line l = it.next();
					if (l.retailId.equals(retailId)) {
						taken.add(l);
						total += l.count * product(l).price;
						it.remove();
					}
				}
			}
		}
		if (taken.isEmpty()) {
			return json("statusCode", "1", "messsge", "No item to order", "status", "false");
		}
		Order o = new Order(b.newId("ORD"), retailId, taken, total);
		orders(m).add(o);
		b.say(m.mobile + " ordered " + o.id + " from " + retailId + " for Rs " + money(total));
		return json("statusCode", "0", "messsge", "Order placed", "status", "true",
				"grandTotal", money(total), "retailId", retailId);
	}
}
