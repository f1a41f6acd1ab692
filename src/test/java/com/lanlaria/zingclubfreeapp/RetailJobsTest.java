/*
 * Drives the partner-retailer screens end to end under Robolectric, with AppDriver playing the
 * system's part and its Backend answering the app's requests. Each test gets a fresh driver,
 * backend and member Asha through the field initialisers. The helpers tap through the screens as a
 * member would, and after every tap await() keeps settling until no progress dialog is left, so
 * assertions only see finished requests. Carts and orders are seeded and read directly through
 * Retail.cart and Retail.orders, and backend.route swaps an endpoint's handler to force a failure
 * or a delay.
 */
package com.lanlaria.zingclubfreeapp;

import static com.lanlaria.zingclubfreeapp.AppDriver.text;
import static com.lanlaria.zingclubfreeapp.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.CatalogueActivity;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.ProductsSlideActivity;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.RetailersGridActivity;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.ShoppingCartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Retail;

/** Partner retailers: browse retailers, catalogue and products, add to cart, the cart, order and pay. */
@RunWith(RobolectricTestRunner.class)
public class RetailJobsTest {
	private final AppDriver system = new AppDriver();
	private final Backend backend = system.backend;
	/**
	 * The member is registered before any screen opens because every test signs in as Asha; the
	 * last argument is the starting balance, 2000.
	 */
	private final Backend.Member asha = backend.addMember("9876543210", "Asha", "secret1", 2000);

	@Test
	public void browseRetailersCatalogueAndProductPages() {
		RetailersGridActivity grid = openRetailers();
		String shown = system.screen();
		// The grid must show each retailer together with its cashback text.
		assertTrue(shown, shown.contains("City Mart") && shown.contains("Cashback 5%") && shown.contains("Sharma Medicals"));
		tap(grid, R.id.retailers_grid, "City Mart");

		CatalogueActivity catalogue = system.current(CatalogueActivity.class);
		shown = system.screen();
		// Only City Mart's categories may appear here, so Health care must be absent.
		assertTrue(shown, shown.contains("Groceries") && shown.contains("Household") && !shown.contains("Health care"));
		tap(catalogue, R.id.catalog_list, "Groceries");

		ProductsSlideActivity products = system.current(ProductsSlideActivity.class);
		assertEquals("Products of City Mart", products.getSupportActionBar().getTitle());
		assertTrue(page(products), page(products).contains("Basmati rice 5 kg\n₹450"));
		// The right arrow moves the pager one product on, after which the left arrow has to become
		// visible.
		click(products.findViewById(R.id.right_image));
		assertTrue(page(products), page(products).contains("Sunflower oil 1 L\n₹140"));
		assertEquals(View.VISIBLE, products.findViewById(R.id.left_image).getVisibility());
	}

	@Test
	public void addToCartCountsUpAndStandInFailureShowsAppMessage() {
		ProductsSlideActivity products = openProducts("City Mart", "Groceries");
		// One page to the right is the sunflower oil, which is why the saved line below carries
		// product id 102.
		click(products.findViewById(R.id.right_image));
		addOnPage(products);
		assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
		addOnPage(products);
		// Adding the same product again raises the count of the existing line instead of adding a
		// second line, and the toast reports the new count.
		assertEquals("Added to cart (2 in cart)", ShadowToast.getTextOfLatestToast());
		List<Retail.Line> cart = Retail.cart(asha);
		assertEquals(1, cart.size());
		assertEquals("102", cart.get(0).productId);
		assertEquals(2, cart.get(0).count);

		// Replacing the add_to_cart handler with one that throws makes the request fail, so the
		// app must show its own message and the stored count must stay at 2.
		backend.route("/icashcard/add_to_cart.php", r -> {
			throw new IllegalStateException("database down");
		});
		addOnPage(products);
		assertEquals("Failed to add to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cart.get(0).count);
	}

	@Test
	public void cartListsItemsAndTotalFollowsCountChangeAndRemoval() {
		// Two lines belong to City Mart (ZM1002) and one to ZM1003, which must not show while City
		// Mart is selected.
		Retail.cart(asha).add(new Retail.Line("SO1", "ZM1002", "11", "101", 2));
		Retail.cart(asha).add(new Retail.Line("SO2", "ZM1002", "11", "102", 1));
		Retail.cart(asha).add(new Retail.Line("SO3", "ZM1003", "31", "311", 1));
		ShoppingCartActivity cart = openCart("City Mart");
		String shown = system.screen();
		assertTrue(shown, shown.contains("Basmati rice 5 kg") && shown.contains("Sunflower oil 1 L") && !shown.contains("thermometer"));
		// 2 × ₹450 basmati + 1 × ₹140 oil = ₹1040.0.
		assertEquals("₹1040.0", total(cart));
		// A count that is not a number is rejected, so the total stays at 1040.
		setCount(cart, 1, "-");
		assertEquals("₹1040.0", total(cart));

		// Row 1 (the oil) set to 3 gives 900 + 3 × 140 = 1320.
		setCount(cart, 1, "3");
		assertEquals("₹1320.0", total(cart));

		ListView rows = (ListView) cart.findViewById(R.id.activity_add_to_cart_shopping_cart_list);
		// Deleting row 0 drops the basmati line, which leaves 3 × 140 = 420.
		click(row(rows, 0).findViewById(R.id.product_delete_iv_add_to_cart_list_item));
		// The row is removed only after a delay, so the main looper is advanced 600 ms before the
		// adapter count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("₹420.0", total(cart));

		// Leaving the cart saves the edits in the background. The test therefore polls until two
		// lines remain: the oil line with count 3 and the ZM1003 line.
		system.back();
		system.waitFor(() -> Retail.cart(asha).size() == 2 && Retail.cart(asha).get(0).count == 3);
		assertEquals("SO2", Retail.cart(asha).get(0).subOrderId);
		assertFalse(ShadowToast.showedToast("Failed to update cart"));
	}

	@Test
	public void orderWithEditedCountClosesCartAndOpensPaymentToRetailer() {
		Retail.cart(asha).add(new Retail.Line("SO1", "ZM1002", "11", "101", 2));
		ShoppingCartActivity cart = openCart("City Mart");
		// The count goes from 2 to 3, so the total becomes 3 × 450 = 1350.
		setCount(cart, 0, "3");
		// the network is slow for the saved counts: the order must still wait for them
		Backend.Endpoint update = backend.endpoint("/cart/add_to_cart_update.php");
		backend.route("/cart/add_to_cart_update.php", r -> {
			Thread.sleep(300);
			return update.answer(r);
		});
		// The order must wait for the slow count update, otherwise the order would be for 900
		// (count 2) instead of 1350.
		click(cart.findViewById(R.id.activity_add_to_cart_order_now_btn));

		EnterMerchantAmountAndPay pay = system.current(EnterMerchantAmountAndPay.class);
		assertEquals("ZM1002(City Mart)", text(pay, R.id.merchant_id));
		assertEquals("1350", text(pay, R.id.amount));
		// The ordered lines leave the cart and become a single order with the same total.
		assertTrue(Retail.cart(asha).isEmpty());
		assertEquals(1350, Retail.orders(asha).get(0).total, 0);
		assertFalse(ShadowToast.showedToast("Failed to update cart"));
		click(pay.findViewById(R.id.pay));
		// Paying sends an OTP SMS, which is stored under a purpose:mobile key.
		assertTrue(backend.sms.containsKey("pay_to_merchant:" + asha.mobile));
	}

	@Test
	public void emptyCartOrdersNothing() {
		ShoppingCartActivity cart = openCart(null);
		// With no retailer chosen, the spinner holds only its "Select retailer" placeholder.
		assertEquals(1, ((Spinner) cart.findViewById(R.id.retailer_spinner)).getCount());
		click(cart.findViewById(R.id.activity_add_to_cart_order_now_btn));
		assertEquals("No item to Order...", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.log.toString().contains("add_to_cart_order.php"));
		assertEquals(ShoppingCartActivity.class, system.current().getClass());
	}

	@Test
	public void cartBackOnTheRetailerPlaceholderOrdersNothing() {
		Retail.cart(asha).add(new Retail.Line("SO1", "ZM1002", "11", "101", 2));
		ShoppingCartActivity cart = openCart("City Mart");
		((Spinner) cart.findViewById(R.id.retailer_spinner)).setSelection(0);
		await();
		click(cart.findViewById(R.id.activity_add_to_cart_order_now_btn));
		assertEquals("No item to Order...", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.log.toString().contains("add_to_cart_order.php"));
	}

	@Test
	public void orderRefusedWhenCartWasEmptiedElsewhere() {
		Retail.cart(asha).add(new Retail.Line("SO1", "ZM1002", "11", "101", 2));
		ShoppingCartActivity cart = openCart("City Mart");
		// The server's cart is emptied after the screen has loaded its rows, so the screen still
		// lists items while the server refuses the order.
		Retail.cart(asha).clear();
		click(cart.findViewById(R.id.activity_add_to_cart_order_now_btn));
		assertTrue(ShadowToast.showedToast("Failed to process Order"));
		assertEquals(ShoppingCartActivity.class, system.current().getClass());
		assertTrue(Retail.orders(asha).isEmpty());
	}

	// ---- the member's way through the screens ----

	private RetailersGridActivity openRetailers() {
		UserPage home = system.signIn(asha);
		click(home.findViewById(R.id.partner_retailer_btn_user_home1));
		return system.current(RetailersGridActivity.class);
	}

	private ProductsSlideActivity openProducts(String retailer, String category) {
		tap(openRetailers(), R.id.retailers_grid, retailer);
		tap(system.current(CatalogueActivity.class), R.id.catalog_list, category);
		return system.current(ProductsSlideActivity.class);
	}

	/** Home's cart menu, then the retailer chosen in the spinner (none: left on "Select retailer"). */
	private ShoppingCartActivity openCart(String retailer) {
		UserPage home = system.signIn(asha);
		// The cart opens from Home's options menu, so the menu item is clicked through the
		// activity's shadow.
		shadowOf(home).clickMenuItem(R.id.shopping_cart_menu_item_userpage);
		await();
		ShoppingCartActivity cart = system.current(ShoppingCartActivity.class);
		if (retailer != null) {
			Spinner spinner = (Spinner) cart.findViewById(R.id.retailer_spinner);
			// Every matching entry is selected in turn, so the last match wins. With no match the
			// spinner stays on the placeholder.
			for (int i = 0; i < spinner.getCount(); i++) {
				if (retailer.equals(spinner.getItemAtPosition(i))) {
					spinner.setSelection(i);
				}
			}
			await();
		}
		return cart;
	}

	/** Taps a row's count and enters a new one. */
	private void setCount(ShoppingCartActivity cart, int position, String count) {
		// Tapping the count view of a row opens an editor dialog. The row view is built fresh from
		// the adapter, so the tap goes through that row's listeners.
		click(row((ListView) cart.findViewById(R.id.activity_add_to_cart_shopping_cart_list), position)
				.findViewById(R.id.product_qty_add_to_cart_list_item));
		// The latest dialog is the count editor that the tap has just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		field(dialog).setText(count);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private void addOnPage(ProductsSlideActivity products) {
		// Each pager page carries its own add button, so the button is looked up in the fragment
		// that is currently shown.
		click(current(products).getView().findViewById(R.id.screen_slide_add_to_cart_btn));
	}

	private void click(View v) {
		v.performClick();
		await();
	}

	/**
	 * Builds each row from the adapter, clicks the first row whose rendered text contains shown,
	 * and fails with the whole screen when no row matches.
	 */
	private void tap(Activity screen, int list, String shown) {
		AdapterView<?> view = screen.findViewById(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (AppDriver.describe(view.getAdapter().getView(i, null, view)).contains(shown)) {
				view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
				await();
				return;
			}
		}
		throw new AssertionError("no row shows " + shown + ": " + system.screen());
	}

	/** Lets the app's requests finish: the app shows a progress dialog while one runs. */
	private void await() {
		// The 15 s cap keeps a dialog that never closes from hanging the test.
		long end = System.currentTimeMillis() + 15000;
		do {
			system.settle();
		} while (AppDriver.dialog() instanceof ProgressDialog && System.currentTimeMillis() < end);
	}

	// ---- what the member sees ----

	private static Fragment current(ProductsSlideActivity products) {
		ViewPager pager = (ViewPager) products.findViewById(R.id.pager);
		// Asks the pager's adapter for the fragment at the visible position.
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private static String page(ProductsSlideActivity products) {
		return AppDriver.describe(current(products).getView());
	}

	private static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private static String total(ShoppingCartActivity cart) {
		return text(cart, R.id.activity_add_to_cart_grand_total);
	}

	private static EditText field(Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}
}
