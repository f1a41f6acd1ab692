/*
 * Shows the products of one retailer category as swipeable pages, with left and right arrow
 * buttons and a shopping-cart menu entry. onCreate takes the retail and category ids from the
 * Intent and replaces the Intent's mobile number with the stored preference value. It then fetches
 * the product list with a GET request in the background when online. The listener parses the body
 * with Gson and hands it to initializeViewPager, which sets NUM_PAGES to the product count,
 * attaches a ScreenSlidePagerAdapter that builds one fragment per position, and wires up the
 * arrows. NUM_PAGES is shared by the adapter's getCount and the page-change listener that keeps
 * the arrow visibility in step.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.alvelio.common.Logger;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.SharedPrefrences;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.ProductsListResponseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ProductsSlideActivity extends ActionBarActivity {

	/**
	 * Starts at 1 and is replaced by the product count once a non-empty response arrives.
	 */
	private int NUM_PAGES = 1;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private ProductsListResponseVo productsListResponseVo;
	private String mobileNumber;
	private String retailID;
	private String categoryID;
	private ImageView rightArrow;
	private ImageView leftArrow;
	private String walletBalance;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);
		retailID = getIntent().getStringExtra("retail_id");
		categoryID = getIntent().getStringExtra("category_id");
		mobileNumber = getIntent().getStringExtra("userNumber");
		// The Intent number is passed as the last argument and the value read from preferences
		// overwrites it; this value is later sent to the cart.
		mobileNumber = new SharedPrefrences().readStringPreferences(this,
				"ZING", "user_mobile_no", mobileNumber);
		walletBalance = getIntent().getStringExtra("walletBalance");
		// This exact string is also the key used to look up the response in the listener's map.
		final String URL = "https://retail-api.example/icashcard/retail_category_list.php"
				+ "?retail_id=" + retailID + "&category_id=" + categoryID;
		Log.d("KAR", "PRODUCT_DETAILS_LIST_WEBSERVICE_URL :: "
				+ URL);
		getSupportActionBar().setTitle(
				"Products of " + getIntent().getStringExtra("retail_name"));
		rightArrow = (ImageView) findViewById(R.id.right_image);
		leftArrow = (ImageView) findViewById(R.id.left_image);
		// The pager starts on page 0, so the left arrow begins hidden; the right arrow stays
		// visible until the page count is known.
		leftArrow.setVisibility(View.INVISIBLE);
		Logger.setEnableLogging(false);
		Logger.setTAG("KAR");
		final WebserviceParams webserviceParams = new WebserviceParams(URL);
		webserviceParams.setExpectedResponseClass(String.class);
		webserviceParams.setHttpMethod(HttpMethod.GET);
		webserviceParams.setResponseType(ResponseType.PLAIN_TEXT);
		final List<WebserviceParams> webserviceParamsList = new ArrayList<WebserviceParams>();
		webserviceParamsList.add(webserviceParams);
		final AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(
				this, new IAsyncListener() {

					@Override
					public void onDataRetrieve(
							final Map<String, ResponseEntity<?>> map,
							final boolean isCacheUsed) {
						try {
							// A missing entry or body leaves the screen empty, with no toast.
							if (map != null && map.get(URL) != null
									&& map.get(URL).getBody() != null) {

								Log.d("kar", "" + map);

								// The unchecked cast holds because the expected response class was
								// set to String.
								final ResponseEntity<String> responseEntity = (ResponseEntity<String>) map
										.get(URL);
								final String response = responseEntity.getBody();
								// A parse failure goes to the catch block and shows the error
								// toast.
								productsListResponseVo = new Gson().fromJson(
										response, ProductsListResponseVo.class);
								Log.d("kar",
										"res" + productsListResponseVo
												+ "");

								initializeViewPager(productsListResponseVo);
							}
						} catch (final Exception e) {
							Toast.makeText(ProductsSlideActivity.this,
									R.string.something_went_wrong_try_later,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		if (NetworkConnectionManager.isInternet(this)) {
			asyncDataRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					webserviceParamsList);
		} else {
			NetworkConnectionManager.displayNoInternetError(this);
		}
	}

	private void initializeViewPager(ProductsListResponseVo productsListResponseVo) {
		// For a null or empty result the pager never gets an adapter, and the arrows keep their
		// onCreate state without click handlers.
		if (productsListResponseVo != null
				&& productsListResponseVo.getResult() != null
				&& productsListResponseVo.getResult().size() > 0) {

			// Set before the adapter is attached, so getCount already reports the product count
			// when setAdapter queries it.
			NUM_PAGES = productsListResponseVo.getResult().size();
			mPager = (ViewPager) findViewById(R.id.pager);
			mPagerAdapter = new ScreenSlidePagerAdapter(
					getSupportFragmentManager(), productsListResponseVo);
			mPager.setAdapter(mPagerAdapter);
			setOnClickArrows(mPager);
			Log.d("kar", " NUM_PAGES : " + NUM_PAGES);

			// onPageSelected is not called for the initial page, so a single product needs its
			// right arrow hidden here.
			if (NUM_PAGES == 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			}
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {

					Log.d("kar", position + " NUM_PAGES : " + NUM_PAGES);
					// With 4 products, page 0 hides the left arrow, page 3 hides the right arrow,
					// and pages 1 and 2 show both.
					if (position == 0) {
						leftArrow.setVisibility(View.INVISIBLE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
					}
					if (position == NUM_PAGES - 1) {
						rightArrow.setVisibility(View.INVISIBLE);
					} else {
						rightArrow.setVisibility(View.VISIBLE);
					}
					// Asks the activity to rebuild its options menu through onCreateOptionsMenu.
					invalidateOptionsMenu();
				}
			});

		}
	}

	private void setOnClickArrows(final ViewPager mPager) {
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("kar", "coming to click" + mPager.getCurrentItem());
				// Each arrow moves one page; ViewPager clamps the target to the valid range, and
				// the end arrows are hidden anyway.
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});

		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("kar", "coming to click" + mPager.getCurrentItem());
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflates the menu that holds the shopping-cart item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_userpage, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The wallet balance is reread from the Intent and forwarded with the preference-based
		// mobile number to the cart.
		walletBalance = getIntent().getStringExtra("walletBalance");
		switch (item.getItemId()) {
		// The up/home button just closes this screen.
		case android.R.id.home:
			finish();
			break;

		case R.id.shopping_cart_menu_item_userpage:
			Log.d("kar", "Phone number : " + mobileNumber
					+ " Wallet Bal :: " + walletBalance);
			Intent cart = new Intent(ProductsSlideActivity.this,
					ShoppingCartActivity.class);
			cart.putExtra("userNumber", mobileNumber);
			cart.putExtra("walletBalance", walletBalance);
			startActivity(cart);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A simple pager adapter that represents one ScreenSlidePageFragment per
	 * product, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The whole parsed response is kept so each page fragment can pick its product by
		 * position.
		 */
		ProductsListResponseVo productsListResponseVo;

		public ScreenSlidePagerAdapter(FragmentManager fm,
				ProductsListResponseVo productsListResponseVo) {
			super(fm);
			this.productsListResponseVo = productsListResponseVo;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter may destroy off-screen fragments and call this again, so
			// each page is rebuilt from the position, the full response and the ids.
			return ScreenSlidePageFragment.create(position,
					productsListResponseVo, mobileNumber, retailID, categoryID);
		}

		@Override
		public int getCount() {
			// Comes from NUM_PAGES rather than the response; the two match once
			// initializeViewPager has run.
			return NUM_PAGES;
		}
	}
}
