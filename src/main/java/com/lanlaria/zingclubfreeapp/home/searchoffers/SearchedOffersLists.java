/*
 * Shows a list of offers near the device. onCreate shows a progress dialog, registers
 * ReceiveLocationReceiver and starts FetchLocation with RECEIVE_LOCATION_ACTION. A non-zero
 * location then registers PostLocationReceiver once and starts PostLatLong with
 * POST_LOCATION_ACTION and the coordinates. PostLatLong sends one broadcast per venue, and each
 * broadcast appends one value to every list and refreshes the adapter. Tapping a row opens
 * DisplaySpecificPlace with that row's values.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class SearchedOffersLists extends Activity {

    private Context context;
    private ListView lv;
    private ProgressDialog fetchingLocationProgress;
    /**
     * Parallel lists: index i in each list describes the same venue. Several of them are handed to
     * the adapter in onCreate, and PostLocationReceiver appends to all of them before notifying
     * it.
     */
    ArrayList<String> nameList = new ArrayList<String>();
    ArrayList<String> countryList = new ArrayList<String>();
    ArrayList<String> categoryList = new ArrayList<String>();
    ArrayList<String> imageList = new ArrayList<String>();
    ArrayList<String> imageSuffixList = new ArrayList<String>();
    ArrayList<String> addressList = new ArrayList<String>();
    ArrayList<String> numberList = new ArrayList<String>();
    ArrayList<String> offersList = new ArrayList<String>();
    ArrayList<String> paidOffersList = new ArrayList<String>();
    private PostLocationReceiver postLocationReceiver;
    private ReceiveLocationReceiver receiveLocationReceiver;
    /**
     * Each action string must match both its receiver's filter and the extra handed to the service
     * that broadcasts on it.
     */
    private final String RECEIVE_LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.searchoffers.SearchedOffersLists.ReceiveLocationReceiver";
    private final String POST_LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.searchoffers.SearchedOffersLists.PostLocationReceiver";

    ArrayAdapter<String> myAdapter;
    private DisplaySearchedOffersAdapter displaySearchedOffersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offerslists);
        context = this;
        lv = (ListView) findViewById(R.id.list);
        // The adapter keeps no pay type, merchant or terminal lists, so none are handed to it.
        displaySearchedOffersAdapter = new DisplaySearchedOffersAdapter(this, nameList, categoryList, countryList, imageList, imageSuffixList, offersList, paidOffersList, null, null, null, null);
        lv.setAdapter(displaySearchedOffersAdapter);
        System.out.println("count of listview" + lv.getCount());
        fetchingLocationProgress = new ProgressDialog(context);
        fetchingLocationProgress.setMessage("Fetching location please wait..");
        // The dialog stays up until the first venue broadcast arrives or the activity pauses.
        fetchingLocationProgress.show();
        registerLocationReceiver();

        // The position indexes every parallel list. This works because PostLocationReceiver fills
        // all of them in the same call, so they keep the same size.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Do something in response to the click
                String name = nameList.get(position);
                String contactnumber = numberList.get(position);
                String country = countryList.get(position);
                String address = addressList.get(position);
                String category = categoryList.get(position);
                String imageUrl = imageList.get(position);
                String offers = offersList.get(position);

                Intent locationIntent = new Intent(SearchedOffersLists.this, DisplaySpecificPlace.class);
                locationIntent.putExtra("placeName", name);
                locationIntent.putExtra("phoneNumber", contactnumber);
                locationIntent.putExtra("country", country);
                locationIntent.putExtra("address", address);
                locationIntent.putExtra("category", category);
                locationIntent.putExtra("imageUrl", imageUrl);
                locationIntent.putExtra("cashBack", offers);
                startActivity(locationIntent);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ReceiveLocationReceiver is registered only in onCreate, so location broadcasts are received
     * only until the first pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            fetchingLocationProgress.dismiss();
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(receiveLocationReceiver);

        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(postLocationReceiver);

        } catch (Exception e) {
        }
        // Clearing the field lets registerPostLocationReceiver register a fresh receiver the next
        // time a location arrives.
        postLocationReceiver = null;
    }

    /**
     * The receiver is registered before the service starts, so an early reply from FetchLocation
     * is not missed.
     */
    private void registerLocationReceiver() {

        IntentFilter intentFilter = new IntentFilter(RECEIVE_LOCATION_ACTION);
        // to get default category used
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiveLocationReceiver = new ReceiveLocationReceiver();
        registerReceiver(receiveLocationReceiver, intentFilter);

        Intent intent1 = new Intent(SearchedOffersLists.this, FetchLocation.class);
        intent1.putExtra("affiliated_intent_action", RECEIVE_LOCATION_ACTION);
        startService(intent1);
    }

    public class ReceiveLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double lattitude = intent.getDoubleExtra("lat", 0);
            double longitude = intent.getDoubleExtra("long", 0);
            System.out.println("lat:" + lattitude + ",longt:" + longitude);
            // Missing extras read as 0, so any fix with a latitude or longitude of exactly 0 is
            // ignored. For example, lat 12.97 and long 0.0 starts no lookup.
            if ((lattitude != 0) && (longitude != 0)) {
                registerPostLocationReceiver(lattitude, longitude);
            }

        }
    }

    private void registerPostLocationReceiver(Double latti, Double longii) {
        IntentFilter postIntentFilter = new IntentFilter(POST_LOCATION_ACTION);
        postIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // An existing receiver is reused, but PostLatLong is started again for every accepted
        // location.
        if (postLocationReceiver == null) {
            postLocationReceiver = new PostLocationReceiver();
            registerReceiver(postLocationReceiver, postIntentFilter);
        }

        Intent postIntent = new Intent(context, PostLatLong.class);
        postIntent.putExtra("post_action", POST_LOCATION_ACTION);
        postIntent.putExtra("latti", latti);
        postIntent.putExtra("longi", longii);
        startService(postIntent);
    }

    /**
     * Each broadcast is one venue. Three venues give three broadcasts and lists of size 3, and a
     * repeated lookup appends its venues again.
     */
    public class PostLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                fetchingLocationProgress.dismiss();
            } catch (Exception e) {

            }

            String id = intent.getStringExtra("_id");
            String name = intent.getStringExtra("name");
            String contactnumber = intent.getStringExtra("contnumber");
            String lattitude = intent.getStringExtra("locationlatti");
            String longitude = intent.getStringExtra("locationlongi");
            String country = intent.getStringExtra("country");
            String address = intent.getStringExtra("address");
            String category = intent.getStringExtra("category");
            String image = intent.getStringExtra("imageurl");
            String cashBackOffers = intent.getStringExtra("freeMemberOffer");
            System.out.println("name inside receiver:" + name);
            nameList.add(name);
            categoryList.add(category);
            countryList.add(country);
            imageList.add(image);
            imageSuffixList.add(intent.getStringExtra("imageSuffixUrl"));
            addressList.add(address);
            numberList.add(contactnumber);
            // The row's offer is the free-member discount; the paid-member discount goes to
            // paidOffersList.
            offersList.add(cashBackOffers);
            paidOffersList.add(intent.getStringExtra("paidMemberOffer"));
            System.out.println("receiver c" + offersList.size());

            displaySearchedOffersAdapter.notifyDataSetChanged();

        }

    }

}
