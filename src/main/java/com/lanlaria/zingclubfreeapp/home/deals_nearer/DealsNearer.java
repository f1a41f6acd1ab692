/*
 * Shows deals near the device's location in a list, lets the user narrow them by partner name or
 * by category, and opens a detail screen for the tapped deal. onCreate shows a progress dialog,
 * registers a location receiver and starts FetchLocationForDealsNearer; a broadcast with a nonzero
 * position registers a second receiver and starts FetchNearDealsList with the coordinates and user
 * number. Each broadcast from that service carries one deal, which is appended at the same index
 * to every parallel list field and shown through the list adapter. The text filter and the
 * category search build their own parallel copies and replace both the adapter and the click
 * listener, so a tapped position always indexes the lists that the current adapter shows.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.searchoffers.DisplayCategoryAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the deal lists and every receiver, task and dialog used to fill and filter
 * them; the inner receivers and tasks read and write its fields directly.
 */
public class DealsNearer extends Activity {
	ListView lv;
	DisplayDealsNearerAdapter displayDealsNearerAdapter;
	EditText searchFilter;
	private Context context;
	/**
	 * Stays on screen from onCreate until the first deal broadcast arrives, then
	 * DealsPostLocationReceiver dismisses it.
	 */
	private ProgressDialog fetchingLocationProgress;
	/**
	 * Read from the launching intent and only forwarded unchanged to the detail screen; each stays
	 * null if its extra is missing.
	 */
	private String userNum, balance, memType;
	/**
	 * Parallel lists: index i in every one of them describes the same deal, because
	 * DealsPostLocationReceiver appends exactly one value to each list per broadcast, and the
	 * filters copy them index by index.
	 */
	ArrayList<String> dealerIdList = new ArrayList<String>();
	ArrayList<String> dealPartnerList = new ArrayList<String>();
	ArrayList<String> dealAddressList = new ArrayList<String>();
	ArrayList<String> dealerWebsiteList = new ArrayList<String>();
	ArrayList<String> dealerTitleList = new ArrayList<String>();
	ArrayList<String> dealerDetailsList = new ArrayList<String>();
	ArrayList<String> dealerCategoryList = new ArrayList<String>();
	ArrayList<String> dealerCityList = new ArrayList<String>();
	ArrayList<String> dealerStateList = new ArrayList<String>();
	ArrayList<String> dealerCityAreaList = new ArrayList<String>();
	ArrayList<String> dealerEnquiryNumberList = new ArrayList<String>();
	ArrayList<String> dealerOutletTimingList = new ArrayList<String>();
	ArrayList<String> dealerMrpValueList = new ArrayList<String>();
	ArrayList<String> dealerPriceToCustomerList = new ArrayList<String>();
	ArrayList<String> offerPriceList = new ArrayList<String>();
	ArrayList<String> aboutDealList = new ArrayList<String>();
	ArrayList<String> dealerImageList = new ArrayList<String>();
	ArrayList<String> dealerTermsList = new ArrayList<String>();
	ArrayList<String> dealerLatitudeList = new ArrayList<String>();
	ArrayList<String> dealerLongitudeList = new ArrayList<String>();
	/**
	 * Filled from the same "dCategory" extra as dealerCategoryList; only the category search reads
	 * it.
	 */
	ArrayList<String> mainCategoryList = new ArrayList<String>();
	/**
	 * Category names shown in the category grid; a grid position indexes this list, and
	 * CategoryTasK clears and refills it.
	 */
	ArrayList<String> categoryFullList = new ArrayList<String>();
	ImageView categorySearch;
	GridView categoryGrid;
	private DealsReceiveLocationReceiver dealsreceiveLocationReceiver;
	/**
	 * Used both as the receiver's filter action and as the value of an extra with the same key
	 * sent to the location service.
	 */
	private final String RECEIVE_DEALS_NEARER_LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.DealsNearer.DealsReceiveLocationReceiver";
	private DealsPostLocationReceiver dealspostLocationReceiver;
	/**
	 * Used both as the post receiver's filter action and as an extra value sent to
	 * FetchNearDealsList.
	 */
	private final String POST_DEALS_NEARER_ACTION= "com.lanlaria.zingclubfreeapp.home.deals_nearer.DealsNearer.DealsPostLocationReceiver";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerslists);

		context = this;
		lv = (ListView) findViewById(R.id.list);
		searchFilter = (EditText) findViewById(R.id.search);
		// Runs before the text watcher is attached, so the search field starts without a soft
		// keyboard.
		searchFilterListner();

		// Starts on the master lists; the post receiver later appends to these lists and calls
		// notifyDataSetChanged on whichever adapter this field holds.
		displayDealsNearerAdapter = new DisplayDealsNearerAdapter(
				DealsNearer.this, dealPartnerList, dealerTitleList,
				dealerImageList, offerPriceList);
		lv.setAdapter(displayDealsNearerAdapter);

		// getStringExtra returns null for an absent key, and any exception here is swallowed,
		// leaving the three fields null.
		try {
			userNum = getIntent().getStringExtra("userNumber");
			balance = getIntent().getStringExtra("walletBalance");
			memType = getIntent().getStringExtra("memberType");
		} catch (Exception e1) {
		}

		// Handles taps on the unfiltered list, so position indexes the master lists; the filter
		// and category search replace this listener when they swap adapters.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {

				System.out.println("clicked");
				String dealId = dealerIdList.get(position);
				String dealPartnerName = dealPartnerList.get(position);
				String dealAddress = dealAddressList.get(position);
				String dealWeb = dealerWebsiteList.get(position);
				String dealerDetail = dealerDetailsList.get(position);
				String dealCategory = dealerCategoryList.get(position);
				String dealCity = dealerCityList.get(position);
				String dealState = dealerStateList.get(position);
				String contactNumber = dealerEnquiryNumberList.get(position);
				String dealerTiming = dealerOutletTimingList.get(position);
				String dealMrpValue = dealerMrpValueList.get(position);
				String priceCustomer = dealerPriceToCustomerList.get(position);
				String offers = offerPriceList.get(position);
				String aboutDeal = aboutDealList.get(position);
				String dealImageUrl = dealerImageList.get(position);
				String dealTC = dealerTermsList.get(position);

				// Example: MRP "500", offer price "50" and customer price "300" give "Original MRP
				// value is Rs.500 Get Deal Code @ Rs.50 then purchase it Rs.300.".
				String offersText = "Original MRP value is Rs." + dealMrpValue
						+ " Get Deal Code @ Rs." + offers + " then purchase it Rs."
						+ priceCustomer + ".";
				// Street address, city and state are joined with line breaks into one extra for
				// the detail screen.
				String fullAddress = dealAddress + "\n" + dealCity + "\n"
						+ dealState;
				Intent nearDealsIntent = new Intent(DealsNearer.this,
						DisplaySpecificNearerDeals.class);
				nearDealsIntent.putExtra("dId", dealId);
				nearDealsIntent.putExtra("dealPartner", dealPartnerName);
				nearDealsIntent.putExtra("dealCategory", dealCategory);
				nearDealsIntent.putExtra("dealAddress", fullAddress);
				nearDealsIntent.putExtra("dealContactNumber", contactNumber);
				nearDealsIntent.putExtra("dealWebsite", dealWeb);
				nearDealsIntent.putExtra("dealDetails", dealerDetail);
				nearDealsIntent.putExtra("offersText", offersText);
				nearDealsIntent.putExtra("offers", offers);
				nearDealsIntent.putExtra("aboutDeal", aboutDeal);
				nearDealsIntent.putExtra("dealerTiming", dealerTiming);
				nearDealsIntent.putExtra("dealsTC", dealTC);
				nearDealsIntent.putExtra("dealImageUrl", dealImageUrl);
				nearDealsIntent.putExtra("number", userNum);
				nearDealsIntent.putExtra("wBalance", balance);
				nearDealsIntent.putExtra("memberType", memType);
				// Coordinates are forwarded as the strings received in the deal broadcast, not
				// parsed.
				nearDealsIntent.putExtra("lat", dealerLatitudeList.get(position));
				nearDealsIntent.putExtra("lng", dealerLongitudeList.get(position));

				startActivity(nearDealsIntent);
			}
		});

		// Shown before the receiver is registered so it covers both the location lookup and the
		// deal download; a touch outside does not close it.
		fetchingLocationProgress = new ProgressDialog(context);
		fetchingLocationProgress.setMessage("Fetching Special offers for you.");
		fetchingLocationProgress.setCanceledOnTouchOutside(false);
		fetchingLocationProgress.show();

		// Must run after the adapter exists, because deals delivered by the resulting broadcasts
		// call notifyDataSetChanged on it.
		registerLocationReceiver();

		// Every keystroke rebuilds the filtered lists from scratch from the master lists, so
		// deleting characters widens the result again.
		searchFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Matching is a lowercase substring test; for example typing "CAF" keeps a partner
				// named "Cafe One". An empty field matches every deal and shows the full list
				// again.
				final String typedString = s.toString().toLowerCase();
				// Declared final so the click listener created below can capture them; each
				// keystroke gets a new set.
				final ArrayList<String> tempdealerIdList = new ArrayList<String>();
				final ArrayList<String> tempdealPartnerList = new ArrayList<String>();
				final ArrayList<String> tempdealAddressList = new ArrayList<String>();
				final ArrayList<String> tempdealerWebsiteList = new ArrayList<String>();
				final ArrayList<String> tempdealerTitleList = new ArrayList<String>();
				final ArrayList<String> tempdealerDetailsList = new ArrayList<String>();
				final ArrayList<String> tempdealerCategoryList = new ArrayList<String>();
				final ArrayList<String> tempdealerCityList = new ArrayList<String>();
				final ArrayList<String> tempdealerStateList = new ArrayList<String>();
				final ArrayList<String> tempdealerCityAreaList = new ArrayList<String>();
				final ArrayList<String> tempdealerEnquiryNumberList = new ArrayList<String>();
				final ArrayList<String> tempdealerOutletTimingList = new ArrayList<String>();
				final ArrayList<String> tempdealerMrpValueList = new ArrayList<String>();
				final ArrayList<String> tempdealerPriceToCustomerList = new ArrayList<String>();
				final ArrayList<String> tempofferPriceList = new ArrayList<String>();
				final ArrayList<String> tempaboutDealList = new ArrayList<String>();
				final ArrayList<String> tempdealerImageList = new ArrayList<String>();
				final ArrayList<String> tempdealerTermsList = new ArrayList<String>();
				final ArrayList<String> tempdealerLatitudeList = new ArrayList<String>();
				final ArrayList<String> tempdealerLongitudeList = new ArrayList<String>();

				// Copies matching rows index by index from every master list, which keeps the
				// filtered lists aligned with each other.
				for (int i = 0; i < dealPartnerList.size(); i++) {
					String temporaryString = dealPartnerList.get(i)
							.toLowerCase();
					if (temporaryString.contains(typedString)) {
						tempdealerIdList.add(dealerIdList.get(i));
						tempdealPartnerList.add(dealPartnerList.get(i));
						tempdealAddressList.add(dealAddressList.get(i));
						tempdealerWebsiteList.add(dealerWebsiteList.get(i));
						tempdealerTitleList.add(dealerTitleList.get(i));
						tempdealerDetailsList.add(dealerDetailsList.get(i));
						tempdealerCategoryList.add(dealerCategoryList.get(i));
						tempdealerCityList.add(dealerCityList.get(i));
						tempdealerStateList.add(dealerStateList.get(i));
						tempdealerCityAreaList.add(dealerCityAreaList.get(i));
						tempdealerEnquiryNumberList.add(dealerEnquiryNumberList.get(i));
						tempdealerOutletTimingList.add(dealerOutletTimingList.get(i));
						tempdealerMrpValueList.add(dealerMrpValueList.get(i));
						tempdealerPriceToCustomerList.add(dealerPriceToCustomerList.get(i));
						tempofferPriceList.add(offerPriceList.get(i));
						tempaboutDealList.add(aboutDealList.get(i));
						tempdealerImageList.add(dealerImageList.get(i));
						tempdealerTermsList.add(dealerTermsList.get(i));
						tempdealerLatitudeList.add(dealerLatitudeList.get(i));
						tempdealerLongitudeList.add(dealerLongitudeList.get(i));
					}
				}

				// Adapter and click listener are replaced together so a tapped position indexes
				// the temp lists rather than the master lists. Deals that arrive after this point
				// go into the master lists only and show up in the filtered view at the next text
				// change.
				displayDealsNearerAdapter = new DisplayDealsNearerAdapter(
						DealsNearer.this, tempdealPartnerList,
						tempdealerTitleList, tempdealerImageList,
						tempofferPriceList);
				lv.setAdapter(displayDealsNearerAdapter);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

						// Same extraction as the unfiltered listener, but from the filtered copies
						// captured at the keystroke that built this listener.
						String tempDealId = tempdealerIdList.get(position);
						String tempDealPartnerName = tempdealPartnerList
								.get(position);
						String tempDealAddress = tempdealAddressList.get(position);
						String tempDealWeb = tempdealerWebsiteList.get(position);
						String tempDealerDetail = tempdealerDetailsList
								.get(position);
						String tempDealCategory = tempdealerCategoryList
								.get(position);
						String tempDealCity = tempdealerCityList
								.get(position);
						String tempDealState = tempdealerStateList
								.get(position);
						String tempContactNumber = tempdealerEnquiryNumberList
								.get(position);
						String tempDealerTiming = tempdealerOutletTimingList
								.get(position);
						String tempDealMrpValue = tempdealerMrpValueList
								.get(position);
						String tempPriceCustomer = tempdealerPriceToCustomerList
								.get(position);
						String tempOffers = tempofferPriceList.get(position);
						String tempAboutDeal = tempaboutDealList.get(position);
						String tempDealImageUrl = tempdealerImageList
								.get(position);
						String tempDealTC = tempdealerTermsList.get(position);
						// Built the same way as the unfiltered offer text, from the filtered MRP,
						// offer and customer price values.
						String tempOffersText = "Original MRP value is Rs."
								+ tempDealMrpValue + " Get Deal Code @ Rs."
								+ tempOffers + " then purchase it Rs."
								+ tempPriceCustomer;
						String tempFullAddress = tempDealAddress
								+ "\n" + tempDealCity
								+ "\n" + tempDealState;
						Intent nearDealsIntent = new Intent(
								DealsNearer.this,
								DisplaySpecificNearerDeals.class);
						nearDealsIntent.putExtra("dId", tempDealId);
						nearDealsIntent.putExtra("dealPartner",
								tempDealPartnerName);
						nearDealsIntent.putExtra("dealCategory",
								tempDealCategory);
						nearDealsIntent.putExtra("dealAddress", tempFullAddress);
						nearDealsIntent.putExtra("dealContactNumber",
								tempContactNumber);
						nearDealsIntent.putExtra("dealWebsite",
								tempDealWeb);
						nearDealsIntent.putExtra("dealDetails",
								tempDealerDetail);
						nearDealsIntent.putExtra("offersText",
								tempOffersText);
						nearDealsIntent.putExtra("offers",
								tempOffers);
						nearDealsIntent.putExtra("aboutDeal",
								tempAboutDeal);
						nearDealsIntent.putExtra("dealerTiming",
								tempDealerTiming);
						nearDealsIntent.putExtra("dealsTC",
								tempDealTC);
						nearDealsIntent.putExtra("dealImageUrl",
								tempDealImageUrl);
						nearDealsIntent.putExtra("number",
								userNum);
						nearDealsIntent.putExtra("wBalance",
								balance);
						nearDealsIntent.putExtra("memberType",
								memType);
						nearDealsIntent.putExtra("lat", tempdealerLatitudeList.get(position));
						nearDealsIntent.putExtra("lng", tempdealerLongitudeList.get(position));

						startActivity(nearDealsIntent);
					}
				});

			}

		});

		// The category icon opens a dialog whose grid is filled from the server each time.
		categorySearch = (ImageView)findViewById(R.id.categorySearch);
		categorySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryDialogBox();
			}
		});

	}

	/**
	 * Builds the category dialog, starts CategoryTasK to fill its grid, and on a grid tap runs
	 * searchCategoryTask with the chosen name before dismissing the dialog. categoryGrid must be
	 * assigned before the task runs, because its onPostExecute sets the adapter on that field.
	 */
	private void categoryDialogBox(){
		final Dialog customDialog = new Dialog(DealsNearer.this);
		customDialog.setTitle("Category Search");
		customDialog.setContentView(R.layout.category_dialog);
		categoryGrid = (GridView)customDialog.findViewById(R.id.category_grid);
		new CategoryTasK().execute();
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The grid position indexes categoryFullList, which CategoryTasK filled in the
				// same order it gave the grid adapter.
				String selectedCategroyShop = categoryFullList.get(position);
				new searchCategoryTask().execute(selectedCategroyShop);

				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	/**
	 * Any exception from unregistering is swallowed, so a receiver that was never registered, such
	 * as the post receiver when no usable location came, does not break teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try{
		unregisterReceiver(dealsreceiveLocationReceiver);
		}catch (Exception e){}
		try{
		unregisterReceiver(dealspostLocationReceiver);
		}catch (Exception e){}

	}

	/**
	 * Registers the receiver before starting the service so the location broadcast cannot arrive
	 * with no listener in place.
	 */
	private void registerLocationReceiver() {

		IntentFilter intentFilter = new IntentFilter(
				RECEIVE_DEALS_NEARER_LOCATION_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		dealsreceiveLocationReceiver = new DealsReceiveLocationReceiver();
		registerAppReceiver(dealsreceiveLocationReceiver, intentFilter);

		// The action string travels to the service as an extra keyed by the same name.
		Intent intent = new Intent(context, FetchLocationForDealsNearer.class);
		intent.putExtra("RECEIVE_DEALS_NEARER_LOCATION_ACTION",
				RECEIVE_DEALS_NEARER_LOCATION_ACTION);
		startService(intent);
	}

	/**
	 * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	 * broadcasts from this app reach it; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Shares its name with the field it assigns. Registers the post receiver first, then starts
	 * FetchNearDealsList with the coordinates as Double extras "latti" and "longi", the user
	 * number and the action to use.
	 */
	private void dealspostLocationReceiver(Double latti, Double longii) {

		IntentFilter postIntentFilter = new IntentFilter(
				POST_DEALS_NEARER_ACTION);
		postIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		dealspostLocationReceiver = new DealsPostLocationReceiver();
		registerAppReceiver(dealspostLocationReceiver, postIntentFilter);

		Intent postIntent = new Intent(context, FetchNearDealsList.class);
		postIntent.putExtra("POST_DEALS_NEARER_ACTION", POST_DEALS_NEARER_ACTION);
		postIntent.putExtra("latti", latti);
		postIntent.putExtra("longi", longii);
		postIntent.putExtra("userNumber", userNum);

		startService(postIntent);
	}

	/**
	 * Receives the device location; "lat" and "long" default to 0.0 when missing.
	 */
	public class DealsReceiveLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			double lattitude = intent.getDoubleExtra("lat", 0.0);
			double longitude = intent.getDoubleExtra("long",
					0.0);
			System.out.println("lat:" + lattitude + ",longt:" + longitude);
			// Either coordinate being exactly 0.0 is treated as no fix: for example lat 12.97 with
			// long 0.0 is ignored, no deals are requested and the progress dialog stays open.
			if( lattitude != 0.0 && longitude != 0.0){
				dealspostLocationReceiver(lattitude, longitude);
			}
		}
	}

	/**
	 * Receives one deal per broadcast and appends it to the master lists.
	 */
	public class DealsPostLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every deal broadcast; later dismiss calls on the already closed dialog are
			// harmless, and any exception is swallowed.
			try {
				fetchingLocationProgress.dismiss();
			} catch (Exception e) {
			}

			String dealerId = intent.getStringExtra("dId");
			String dealPartner = intent.getStringExtra("dPartner");
			String dealAddress = intent.getStringExtra("dAddress");
			String dealerWebsite = intent.getStringExtra("dWebsite");
			String dealerTitle = intent.getStringExtra("dTitle");
			String dealerDetails = intent.getStringExtra("dDetails");
			String dealerCategory = intent.getStringExtra("dCategory");
			String dealerCity = intent.getStringExtra("dCity");
			String dealerState = intent.getStringExtra("dState");
			String dealerCityArea = intent.getStringExtra("dCityArea");
			String dealerEnquiryNumber = intent.getStringExtra("dEnqNumber");
			String dealerOutletTiming = intent.getStringExtra("dOutletTiming");
			String dealerMrpValue = intent.getStringExtra("dMrpValue");
			String dealerPriceToCustomer = intent
					.getStringExtra("dPriceToCustomer");
			String offerPrice = intent.getStringExtra("zingOfferPrice");
			String aboutDeal = intent.getStringExtra("aboutDeal");
			String dealerImage = intent.getStringExtra("dImageUrl");
			String dealerTerms = intent.getStringExtra("tConditions");
			String dealerLatitude = intent.getStringExtra("dLattitude");
			String dealerLongitude = intent.getStringExtra("dLongitude");
			// Reads "dCategory" a second time, so mainCategoryList always holds the same value as
			// dealerCategoryList at each index.
			String mainCat = intent.getStringExtra("dCategory");

			// Every list gets a value, null when an extra is absent, so all lists keep the same
			// length and index alignment.
			dealerIdList.add(dealerId);
			dealPartnerList.add(dealPartner);
			dealAddressList.add(dealAddress);
			dealerWebsiteList.add(dealerWebsite);
			dealerTitleList.add(dealerTitle);
			dealerDetailsList.add(dealerDetails);
			dealerCategoryList.add(dealerCategory);
			dealerCityList.add(dealerCity);
			dealerStateList.add(dealerState);
			dealerCityAreaList.add(dealerCityArea);
			dealerEnquiryNumberList.add(dealerEnquiryNumber);
			dealerOutletTimingList.add(dealerOutletTiming);
			dealerMrpValueList.add(dealerMrpValue);
			dealerPriceToCustomerList.add(dealerPriceToCustomer);
			offerPriceList.add(offerPrice);
			aboutDealList.add(aboutDeal);
			dealerImageList.add(dealerImage);
			dealerTermsList.add(dealerTerms);
			dealerLatitudeList.add(dealerLatitude);
			dealerLongitudeList.add(dealerLongitude);
			mainCategoryList.add(mainCat);

			System.out.println("dealerLatitudeList" + dealerLatitude + ";" + dealerDetails);
			// Refreshes whichever adapter is current; after a text or category filter that adapter
			// shows copied lists, so the new deal appears only once the master lists are shown
			// again.
			displayDealsNearerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Downloads the category names for the dialog grid: a blocking progress dialog before, an HTTP
	 * POST on the background thread, JSON parsing and grid update back on the UI thread.
	 */
	private class CategoryTasK extends AsyncTask<String, Void, String> {
		DisplayCategoryAdapter displayCategoryAdapter;
		ProgressDialog categorySearchDialog;

		@Override
		protected void onPreExecute() {
			categorySearchDialog = new ProgressDialog(
					DealsNearer.this);
			categorySearchDialog.setTitle("Category Searching...");
			categorySearchDialog.setMessage("Searching...");
			categorySearchDialog.setCancelable(false);
			categorySearchDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			String result = "";
			StringBuilder sb;

			// Fixed endpoint; the request carries no user-specific data.
			String categoryUrl = "https://deals.example/catalog/main_category_list.php";

			// http post
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(categoryUrl);

				// The list stays empty, so the POST body is an empty form; 6 is only the initial
				// capacity.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());

			}
			// convert response to string
			try {

				// Decodes the body as ISO-8859-1 and appends a newline after each line; the trim
				// on return removes the trailing one.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				result = "Unable to get the response from server";

			} finally {
				// Closes the stream again on every path, including when reading failed part way.
				try { if (is != null) is.close(); } catch (Exception e) { }
			}

			return result.trim();
		}// end doInBackground

		@Override
		protected void onPostExecute(String result) {

			// Dismissed before parsing so the dialog closes even when parsing fails.
			if (categorySearchDialog != null) {
				categorySearchDialog.dismiss();
			}

			// the list is reloaded each time the dialog opens
			categoryFullList.clear();

			try {
				// Expects an object with a "main_category" array of objects each holding
				// "category"; for example
				// {"main_category":[{"category":"Food"},{"category":"Spa"}]} yields ["Food",
				// "Spa"]. A parse error stops the loop and keeps the names read so far.
				JSONObject jObj = new JSONObject(result);
				JSONArray locationContent = jObj
						.getJSONArray("main_category");

				for (int i = 0; i < locationContent.length(); i++) {
					JSONObject locationContentObj = locationContent
							.getJSONObject(i);

					String categoryList = locationContentObj.getString("category");

					categoryFullList.add(categoryList);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The adapter goes onto categoryGrid, the grid of the dialog opened most recently.
			displayCategoryAdapter=new DisplayCategoryAdapter(DealsNearer.this,categoryFullList);
			categoryGrid.setAdapter(displayCategoryAdapter);

		}
	}

	/**
	 * Filters the deals already loaded down to one category and shows them in place of the current
	 * list. A new task is created per search, so its lists start empty each time.
	 */
	private class searchCategoryTask extends AsyncTask<String, Void, String> {
		DisplayCategoryAdapter displayCategoryAdapter;
		ProgressDialog categoryDialog;
		/**
		 * Task-local parallel copies, aligned index by index like the master lists, and captured
		 * by the click listener set in onPostExecute.
		 */
		final ArrayList<String> categoryDealerIdList = new ArrayList<String>();
		final ArrayList<String> categoryDealPartnerList = new ArrayList<String>();
		final ArrayList<String> categoryDealAddressList = new ArrayList<String>();
		final ArrayList<String> categoryDealerWebsiteList = new ArrayList<String>();
		final ArrayList<String> categoryDealerTitleList = new ArrayList<String>();
		final ArrayList<String> categoryDealerDetailsList = new ArrayList<String>();
		final ArrayList<String> categoryDealerCategoryList = new ArrayList<String>();
		final ArrayList<String> categoryDealerCityList = new ArrayList<String>();
		final ArrayList<String> categoryDealerStateList = new ArrayList<String>();
		final ArrayList<String> categoryDealerCityAreaList = new ArrayList<String>();
		final ArrayList<String> categoryDealerEnquiryNumberList = new ArrayList<String>();
		final ArrayList<String> categoryDealerOutletTimingList = new ArrayList<String>();
		final ArrayList<String> categoryDealerMrpValueList = new ArrayList<String>();
		final ArrayList<String> categoryDealerPriceToCustomerList = new ArrayList<String>();
		final ArrayList<String> categoryOfferPriceList = new ArrayList<String>();
		final ArrayList<String> categoryAboutDealList = new ArrayList<String>();
		final ArrayList<String> categoryDealerImageList = new ArrayList<String>();
		final ArrayList<String> categoryDealerTermsList = new ArrayList<String>();
		final ArrayList<String> categoryDealerLatitudeList = new ArrayList<String>();
		final ArrayList<String> categoryDealerLongitudeList = new ArrayList<String>();
		final ArrayList<String> categoryMainCategoryList = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			categoryDialog = new ProgressDialog(
					DealsNearer.this);
			categoryDialog.setMessage("Searching...");
			categoryDialog.setCancelable(false);
			categoryDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// categoryDialogBox always passes exactly one category name.
			final String selecCategory = params[0];

				// Reads the activity's master lists from the background thread and copies every
				// matching row.
				for (int i = 0; i < mainCategoryList.size(); i++) {
					String temporaryCategoryList = mainCategoryList.get(i);
					// Whole-string match ignoring case: "food" matches "Food" but not "Fast Food".
					if (selecCategory.equalsIgnoreCase(temporaryCategoryList)) {
						categoryDealerIdList.add(dealerIdList.get(i));
						categoryDealPartnerList.add(dealPartnerList.get(i));
						categoryDealAddressList.add(dealAddressList.get(i));
						categoryDealerWebsiteList.add(dealerWebsiteList.get(i));
						categoryDealerTitleList.add(dealerTitleList.get(i));
						categoryDealerDetailsList.add(dealerDetailsList.get(i));
						categoryDealerCategoryList.add(dealerCategoryList.get(i));
						categoryDealerCityList.add(dealerCityList.get(i));
						categoryDealerStateList.add(dealerStateList.get(i));
						categoryDealerCityAreaList.add(dealerCityAreaList.get(i));
						categoryDealerEnquiryNumberList.add(dealerEnquiryNumberList.get(i));
						categoryDealerOutletTimingList.add(dealerOutletTimingList.get(i));
						categoryDealerMrpValueList.add(dealerMrpValueList.get(i));
						categoryDealerPriceToCustomerList.add(dealerPriceToCustomerList.get(i));
						categoryOfferPriceList.add(offerPriceList.get(i));
						categoryAboutDealList.add(aboutDealList.get(i));
						categoryDealerImageList.add(dealerImageList.get(i));
						categoryDealerTermsList.add(dealerTermsList.get(i));
						categoryMainCategoryList.add(mainCategoryList.get(i));
						categoryDealerLatitudeList.add(dealerLatitudeList.get(i));
						categoryDealerLongitudeList.add(dealerLongitudeList.get(i));
				}
			}


			// onPostExecute does not use this value; the results are read from the task's lists.
			return mainCategoryList.toString();

		}// end doInBackground

		@Override
		protected void onPostExecute(String result) {


			if (categoryDialog != null) {
				categoryDialog.dismiss();
			}

			// Adapter and listener are swapped together so a tapped position indexes the category
			// lists; the text filter, on its next keystroke, rebuilds from the master lists and
			// replaces both again.
			displayDealsNearerAdapter = new DisplayDealsNearerAdapter(
					DealsNearer.this, categoryDealPartnerList,
					categoryDealerTitleList, categoryDealerImageList,
					categoryOfferPriceList);
			lv.setAdapter(displayDealsNearerAdapter);

			// Same extraction and intent as the unfiltered listener, but from this task's category
			// copies.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					String catDealId = categoryDealerIdList.get(position);
					String catDealPartnerName = categoryDealPartnerList
							.get(position);
					String catDealAddress = categoryDealAddressList.get(position);
					String catDealWeb = categoryDealerWebsiteList.get(position);
					String catDealerDetail = categoryDealerDetailsList
							.get(position);
					String catDealCategory = categoryDealerCategoryList
							.get(position);
					String catDealCity = categoryDealerCityList
							.get(position);
					String catDealState = categoryDealerStateList
							.get(position);
					String catContactNumber = categoryDealerEnquiryNumberList
							.get(position);
					String catDealerTiming = categoryDealerOutletTimingList
							.get(position);
					String catDealMrpValue = categoryDealerMrpValueList
							.get(position);
					String catPriceCustomer = categoryDealerPriceToCustomerList
							.get(position);
					String catOffers = categoryOfferPriceList.get(position);
					String catAboutDeal = categoryAboutDealList.get(position);
					String catDealImageUrl = categoryDealerImageList
							.get(position);
					String catDealTC = categoryDealerTermsList.get(position);
					// Offer text built the same way as in the unfiltered listener, from the
					// category copies.
					String catOffersText = "Original MRP value is Rs."
							+ catDealMrpValue + " Get Deal Code @ Rs."
							+ catOffers + " then purchase it Rs."
							+ catPriceCustomer + ".";
					String catFullAddress = catDealAddress
							+ "\n" + catDealCity
							+ "\n" + catDealState;
					Intent nearDealsIntent = new Intent(
							DealsNearer.this,
							DisplaySpecificNearerDeals.class);
					nearDealsIntent.putExtra("dId", catDealId);
					nearDealsIntent.putExtra("dealPartner",
							catDealPartnerName);
					nearDealsIntent.putExtra("dealCategory",
							catDealCategory);
					nearDealsIntent.putExtra("dealAddress", catFullAddress);
					nearDealsIntent.putExtra("dealContactNumber",
							catContactNumber);
					nearDealsIntent.putExtra("dealWebsite",
							catDealWeb);
					nearDealsIntent.putExtra("dealDetails",
							catDealerDetail);
					nearDealsIntent.putExtra("offersText",
							catOffersText);
					nearDealsIntent.putExtra("offers",
							catOffers);
					nearDealsIntent.putExtra("aboutDeal",
							catAboutDeal);
					nearDealsIntent.putExtra("dealerTiming",
							catDealerTiming);
					nearDealsIntent.putExtra("dealsTC",
							catDealTC);
					nearDealsIntent.putExtra("dealImageUrl",
							catDealImageUrl);
					nearDealsIntent.putExtra("number",
							userNum);
					nearDealsIntent.putExtra("wBalance",
							balance);
					nearDealsIntent.putExtra("memberType",
							memType);
					nearDealsIntent.putExtra("lat", categoryDealerLatitudeList.get(position));
					nearDealsIntent.putExtra("lng", categoryDealerLongitudeList.get(position));

					startActivity(nearDealsIntent);
				}
			});

		}
	}

	// The keyboard stays hidden until the search field is touched.
	private void searchFilterListner(){

		// TYPE_NULL keeps the soft keyboard from opening when the field receives focus at startup.
		searchFilter.setInputType(InputType.TYPE_NULL);
		searchFilter.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The first touch switches to normal text input; it is set again on every touch.
				searchFilter.setInputType(InputType.TYPE_CLASS_TEXT);
				final boolean b = false;
				// Returning false leaves the touch to the EditText itself, so focus, cursor
				// placement and keyboard display still happen.
				return b;
			}
		});
	}

}
