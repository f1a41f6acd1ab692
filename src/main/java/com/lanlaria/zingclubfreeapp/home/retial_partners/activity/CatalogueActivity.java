/*
 * Shows the category list of one retail partner and opens the product pager for whichever category
 * is tapped. onCreate reads the retail id, name, user number and wallet balance from the launching
 * Intent, sets the title, and calls getRetailCategory. That method builds a GET request, loads the
 * retailer image from the "retail_image" extra, and runs the request in the background only when a
 * connection is available. The response listener parses the plain-text body with Gson and either
 * binds the categories to the ListView or shows the no-data text. Item clicks read
 * categoryResultList, which only the listener fills.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.alvelio.common.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.adapters.CatalogListAdapter;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.CategoryDetailsVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.CategoriesListResponseVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class CatalogueActivity extends ActionBarActivity {
	ListView listView;

	private ImageView retail_imageview;
	private String walletBalance;
	private LinearLayout outer_catalog_layout;
	private LinearLayout view;
	private String retail_id, retailName, mobileNumber;
	private List<String> itemsList = new ArrayList<String>();
	/**
	 * Null until the response listener assigns it, which is why the click handler checks for null
	 * and size before using a position.
	 */
	private List<CategoryDetailsVO> categoryResultList;
	private CategoriesListResponseVO categoryResponseVo;
	TextView noDataText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_catalog);
		Logger.setTAG("Zing");
		Logger.setEnableLogging(false);
		outer_catalog_layout = (LinearLayout) findViewById(R.id.outer_catalog_layout);
		retail_imageview = (ImageView) findViewById(R.id.catalog_restuarant_image);
		listView = (ListView) findViewById(R.id.catalog_list);
		noDataText = (TextView) findViewById(R.id.activity_catalog_list_no_data_text);
		// The id arrives under "RETAIL_ID_PARAM" but is forwarded under "retail_id", the key
		// ProductsSlideActivity reads.
		retail_id = getIntent().getStringExtra("RETAIL_ID_PARAM");
		retailName = getIntent().getStringExtra("retail_name");
		mobileNumber = getIntent().getStringExtra("userNumber");
		walletBalance = getIntent().getStringExtra("walletBalance");
		getSupportActionBar().setTitle(
				getString(R.string.catalog_of) + retailName);
		// Only starts the fetch; the categories arrive later through the listener, so the list
		// stays empty until then.
		getRetailCategory(retail_id);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Taps before data arrive, or on a position past the list, are ignored; with 3
				// categories only positions 0 to 2 pass.
				if (categoryResultList != null
						&& categoryResultList.size() > position) {
					walletBalance = getIntent().getStringExtra(
							"walletBalance");
					Log.d("kar", "Wallet Balance" + walletBalance);

					Intent productSlideIntent = new Intent(CatalogueActivity.this,
							ProductsSlideActivity.class);
					productSlideIntent.putExtra("retail_name",
							retailName);
					productSlideIntent.putExtra("retail_id", retail_id);
					productSlideIntent.putExtra("userNumber",
							mobileNumber);
					productSlideIntent.putExtra("walletBalance",
							walletBalance);
					// The tapped row's category id, together with retail_id, forms the query of
					// the product list request in ProductsSlideActivity.
					productSlideIntent.putExtra("category_id",
							categoryResultList.get(position).getCategoryId());
					Log.d("kar", "Starting Activity with : retail_name : "
							+ retailName+" retail_id "+retail_id+" category_id " + categoryResultList.get(position).getCategoryId());

					CatalogueActivity.this.startActivity(productSlideIntent);
				}
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Returns true without inflating anything, so the action bar gets no option items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getRetailCategory(String retailId) {

		// With a null id nothing happens: no request, no image load, and the views keep their
		// layout state.
		if (retailId != null) {

			// The id is appended to the query as-is, so id 12 gives a URL ending in retail_id=12.
			final String webserviceURL = "https://retail-api.example/icashcard/retail_category.php?retail_id="
					+ retailId;
			final WebserviceParams params = new WebserviceParams(webserviceURL);
			Log.d("ann", "url with retail id : " + webserviceURL);
			params.setResponseType(ResponseType.PLAIN_TEXT);
			params.setHttpMethod(HttpMethod.GET);
			params.setHTTPS(false);
			// String with PLAIN_TEXT keeps the body as raw text, so it can be cast to String below
			// and parsed here by Gson.
			params.setExpectedResponseClass(String.class);

			final AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(
					this, new IAsyncListener() {

						@Override
						public void onDataRetrieve(
								final Map<String, ResponseEntity<?>> responseMap,
								final boolean isCacheUsed) {
							try {
								// The response map is keyed by request URL, so the same
								// webserviceURL string is the lookup key; a missing entry or body
								// leaves the views untouched and shows no message.
								if (responseMap != null
										&& responseMap.get(webserviceURL) != null
										&& responseMap.get(webserviceURL)
												.getBody() != null) {
									final Gson gson = new Gson();
									String responseString = (String) responseMap
											.get(webserviceURL).getBody();
									Log.d("ann", "responseString"
											+ responseString);
									// Malformed JSON makes Gson throw, which lands in the catch
									// and shows the error toast.
									categoryResponseVo = gson.fromJson(
											responseString,
											CategoriesListResponseVO.class);
									// A null or empty result, e.g. a result list of size 0, hides
									// the list and shows the no-data text instead.
									if (categoryResponseVo != null
											&& categoryResponseVo.getResult() != null
											&& categoryResponseVo.getResult()
													.size() > 0) {
										listView.setVisibility(View.VISIBLE);
										noDataText.setVisibility(View.GONE);
										categoryResultList = categoryResponseVo
												.getResult();
										Log.d("ann", "categoryResultList size"
												+ categoryResultList.size());
										listView.setAdapter(new CatalogListAdapter(
												CatalogueActivity.this,
												categoryResultList));

									} else {

										listView.setVisibility(View.GONE);
										noDataText.setVisibility(View.VISIBLE);
									}
								}
							} catch (final Exception e) {
								Log.d("ann", "exception" + e.getMessage());
								Toast.makeText(CatalogueActivity.this,
										R.string.something_went_wrong_try_later,
										Toast.LENGTH_LONG).show();
							}
						}
					});

			final ImageLoader imageLoader = ImageLoader
					.getInstance();
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(true).build();
			// The image request is made before, and regardless of, the connectivity check; with
			// memory and disc caching enabled, a previously loaded image can still be shown
			// offline.
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(CatalogueActivity.this));
			Log.d("ann", "in AsyncDataRetrieve"+getIntent().getStringExtra("retail_image"));
			imageLoader.displayImage(
					getIntent().getStringExtra("retail_image"),
					retail_imageview, options);

			// AsyncDataRetrieve takes a list of requests; here it holds just this one.
			final List<WebserviceParams> list = new ArrayList<WebserviceParams>();
			list.add(params);
			// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
			// queueing serially. When offline, an error is shown and categoryResultList stays
			// null, so taps do nothing.
			if (NetworkConnectionManager.isInternet(CatalogueActivity.this)) {
				asyncDataRetrieve.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, list);
			} else {
				NetworkConnectionManager
						.displayNoInternetError(CatalogueActivity.this);
			}
		}
	}

	/**
	 * Copies the name and id of each array element into a new CategoryDetailsVO appended to
	 * categoryResultList, which must already be non-null; a null or empty array returns null and
	 * leaves the list unchanged.
	 */
	private List<CategoryDetailsVO> AddResultsToCategoryList(
			CategoryDetailsVO[] objects) {
		if (objects != null && objects.length > 0) {
			for (int count = 0; count < objects.length; count++) {
				CategoryDetailsVO e = new CategoryDetailsVO();
				e.setCategoryName(objects[count].getCategoryName());
				e.setCategoryId(objects[count].getCategoryId());
				categoryResultList.add(e);
			}
			return categoryResultList;
		} else {
			return null;
		}
	}

}
