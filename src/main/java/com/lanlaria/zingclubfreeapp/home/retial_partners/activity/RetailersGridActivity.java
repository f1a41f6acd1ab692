/*
 * Fetches the retailer list once per onCreate with an asynchronous GET. Gson parses the plain-text
 * body into RetailersListResponseVO, which refills retailersList. The inner adapter and the click
 * handler both read that list. The callback switches between the grid and the no-data text. A
 * click passes the chosen retailer's fields to CatalogueActivity, together with the user number
 * and wallet balance this screen got from its own intent.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.RetailPartnersConstants;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.RetailerDetailsVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.RetailersListResponseVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Grid of the partner retailers. Tapping a retailer opens its catalogue.
 */
public class RetailersGridActivity extends ActionBarActivity {

	private GridView retailersGrid;
	private TextView noDataText;
	private String mobileNumber;
	private String walletBalance;
	/**
	 * Shared by the adapter and the click listener and refilled only in the response callback, so
	 * the grid stays empty until a reply arrives.
	 */
	private List<RetailerDetailsVO> retailersList = new ArrayList<RetailerDetailsVO>();
	private RetailersGridAdapter retailersGridAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retailers_grid);
		getSupportActionBar().setTitle("Partner Retailers");
		// Neither extra is used here beyond passing it on to CatalogueActivity; each is null when
		// the starting intent did not set it.
		mobileNumber = getIntent().getStringExtra("userNumber");
		walletBalance = getIntent().getStringExtra("walletBalance");
		retailersGrid = (GridView) findViewById(R.id.retailers_grid);
		noDataText = (TextView) findViewById(R.id.retailers_grid_no_data_text);

		imageLoader = ImageLoader.getInstance();
		// Logos are cached in memory and on disc. resetViewBeforeLoading blanks a recycled cell,
		// so it does not show the previous retailer's logo while the new one loads.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();
		// ImageLoader is a process-wide singleton and init may run only once.
		// ScreenSlidePageFragment uses the same guard, so whichever screen opens first sets the
		// configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(RetailersGridActivity.this));
		}

		retailersGridAdapter = new RetailersGridAdapter();
		retailersGrid.setAdapter(retailersGridAdapter);
		retailersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Skips clicks on a position the list no longer holds, for example after a reply
				// with no retailers has cleared it.
				if (retailersList.size() > position) {
					RetailerDetailsVO retailer = retailersList.get(position);
					Intent catalogueIntent = new Intent(RetailersGridActivity.this,
							CatalogueActivity.class);
					// CatalogueActivity reads the retailer id under this literal name
					catalogueIntent.putExtra("RETAIL_ID_PARAM", retailer.getRetailId());
					catalogueIntent.putExtra("retail_name", retailer.getRetailName());
					catalogueIntent.putExtra("retail_image", retailer.getRetailImage());
					catalogueIntent.putExtra("userNumber", mobileNumber);
					catalogueIntent.putExtra("walletBalance", walletBalance);
					startActivity(catalogueIntent);
				}
			}
		});
		// Called after the adapter is attached, so the notifyDataSetChanged in the callback has a
		// grid to refresh.
		getRetailers();
	}

	private void getRetailers() {
		final String webserviceURL = RetailPartnersConstants.RETAIL_LIST_WEBSERVICE_URL;
		final WebserviceParams params = new WebserviceParams(webserviceURL);
		// The body is requested as plain text with String as the expected class, so the cast and
		// the Gson parse happen in the callback rather than in the async layer.
		params.setResponseType(ResponseType.PLAIN_TEXT);
		params.setHttpMethod(HttpMethod.GET);
		params.setHTTPS(false);
		params.setExpectedResponseClass(String.class);

		final AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(
				this, new IAsyncListener() {

					@Override
					public void onDataRetrieve(
							final Map<String, ResponseEntity<?>> responseMap,
							final boolean isCacheUsed) {
						try {
							RetailersListResponseVO retailersResponseVo = null;
							// The response map is keyed by request URL, so the body is looked up
							// with the same webserviceURL string the params were built with.
							if (responseMap != null
									&& responseMap.get(webserviceURL) != null
									&& responseMap.get(webserviceURL).getBody() != null) {
								String responseString = (String) responseMap
										.get(webserviceURL).getBody();
								Log.d("ann", "responseString" + responseString);
								// If Gson throws here, control jumps to the catch before the clear
								// below, so the grid keeps its earlier rows and a toast is shown.
								retailersResponseVo = new Gson().fromJson(
										responseString, RetailersListResponseVO.class);
							}
							// Clearing before addAll keeps a repeated fetch from duplicating rows.
							// An empty or missing result hides the grid and shows noDataText.
							retailersList.clear();
							if (retailersResponseVo != null
									&& retailersResponseVo.getResult() != null
									&& retailersResponseVo.getResult().size() > 0) {
								retailersList.addAll(retailersResponseVo.getResult());
								retailersGrid.setVisibility(View.VISIBLE);
								noDataText.setVisibility(View.GONE);
							} else {
								retailersGrid.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							}
							// Runs in both branches, so getCount matches the list after it is
							// cleared or filled.
							retailersGridAdapter.notifyDataSetChanged();
						} catch (final Exception e) {
							Log.d("ann", "exception" + e.getMessage());
							Toast.makeText(RetailersGridActivity.this,
									R.string.something_went_wrong_try_later,
									Toast.LENGTH_LONG).show();
						}
					}
				});

		final List<WebserviceParams> list = new ArrayList<WebserviceParams>();
		list.add(params);
		// When offline, no request is made and only the error is shown, so the grid stays empty.
		if (NetworkConnectionManager.isInternet(RetailersGridActivity.this)) {
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			asyncDataRetrieve.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, list);
		} else {
			NetworkConnectionManager
					.displayNoInternetError(RetailersGridActivity.this);
		}
	}

	/**
	 * One cell per retailer: logo, name and cashback
	 */
	private class RetailersGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return retailersList.size();
		}

		@Override
		public Object getItem(int position) {
			return retailersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, because retailers carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their inflated layout, and every field is set again below so no
			// stale values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(RetailersGridActivity.this)
						.inflate(R.layout.retailers_grid_item, parent, false);
			}
			RetailerDetailsVO retailer = retailersList.get(position);
			ImageView retailImage = convertView.findViewById(R.id.retailers_grid_item_image);
			TextView retailName = convertView.findViewById(R.id.retailers_grid_item_name);
			TextView retailCashback = convertView.findViewById(R.id.retailers_grid_item_cashback);
			retailName.setText(retailer.getRetailName());
			// Cashback is hidden when null or empty. A value of "10%" shows as "Cashback 10%".
			if (retailer.getRetailCashback() != null && retailer.getRetailCashback().length() > 0) {
				retailCashback.setText("Cashback " + retailer.getRetailCashback());
				retailCashback.setVisibility(View.VISIBLE);
			} else {
				retailCashback.setVisibility(View.GONE);
			}
			imageLoader.displayImage(retailer.getRetailImage(), retailImage, options);
			return convertView;
		}
	}

}
