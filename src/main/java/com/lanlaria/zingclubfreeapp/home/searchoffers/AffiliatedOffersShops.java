/*
 * Shows nearby partner shops and their member offers in a list, with a name filter and a category
 * search. onCreate shows a progress dialog, registers ReceiveAffiliatedShopsReceiver and starts
 * the FetchLocation service. When a non-zero location arrives, the activity registers
 * PostLocationReceiver and starts PostLatLong. Each broadcast to PostLocationReceiver adds one
 * shop to sixteen parallel lists and refreshes the adapter. Typing in the search box or choosing a
 * category from a grid filled by CategoryTasK builds filtered copies and a new adapter. Tapping a
 * row opens DisplaySpecificPlace, and onDestroy stops location fetching and unregisters both
 * receivers.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanlaria.zingclubfreeapp.R;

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
 * The sixteen shop lists below share one index: entry i of nameList, numberList, latitudeList and
 * the rest all describe the same shop. Every add, filter or lookup must read or write all of them
 * at the same position, or rows will mix data from different shops.
 */
public class AffiliatedOffersShops extends Activity{
        /**
         * Broadcast action passed to FetchLocation so that location results come back to
         * ReceiveAffiliatedShopsReceiver. The filter and the extra use this one constant, so both
         * always match.
         */
        private final String RECEIVE_NEARBY_AFFILIATED_SHOPS="com.lanlaria.zingclubfreeapp.home.searchoffers.AffiliatedOffersShops.ReceiveAffiliatedShopsReceiver";
        /**
         * Action passed to PostLatLong as post_action; PostLocationReceiver is registered for it
         * and gets one broadcast per shop.
         */
        private final String POST_LOCATION_ACTION="com.lanlaria.zingclubfreeapp.home.searchoffers.AffiliatedOffersShops.PostLocationReceiver";
        Context context;
        String stop_intent_action;
        GridView categoryGrid;
        ImageView categorySearch;
        /**
         * Full, unfiltered shop data, filled only by PostLocationReceiver. The name filter and the
         * category task read these lists by index and copy matches into their own lists rather
         * than change them.
         */
        ArrayList<String> nameList=new ArrayList<String>();
        ArrayList<String> countryList=new ArrayList<String>();
        ArrayList<String> categoryList=new ArrayList<String>();
        ArrayList<String> imageList=new ArrayList<String>();
        ArrayList<String> imageSuffixList = new ArrayList<String>();
        ArrayList<String> addressList=new ArrayList<String>();
        ArrayList<String> numberList=new ArrayList<String>();
        ArrayList<String> freeMemberoffersList = new ArrayList<String>();
        ArrayList<String> paidMemberoffersList = new ArrayList<String>();
        ArrayList<String> payCardList=new ArrayList<String>();
        ArrayList<String> payWalletList=new ArrayList<String>();
        ArrayList<String> merchantIdList=new ArrayList<String>();
        ArrayList<String> terminalIdList=new ArrayList<String>();
        ArrayList<String> latitudeList=new ArrayList<String>();
        ArrayList<String> longitudeList=new ArrayList<String>();
        /**
         * Each shop's main category, matched by searchCategoryTask; unlike most lists, it is not
         * handed to the adapter.
         */
        ArrayList<String> mainCategoryList = new ArrayList<String>();
        /**
         * Category names for the dialog grid, rebuilt by CategoryTasK; a grid position indexes
         * this list directly.
         */
        ArrayList<String> categoryFullList = new ArrayList<String>();


        /**
         * Kept so onDestroy can unregister the same instance that was registered.
         */
        private ReceiveAffiliatedShopsReceiver receiveAffiliatedShopsReceiver;
        /**
         * Stays null until the first valid location arrives, which lets
         * registerPostLocationReceiver register it only once.
         */
        private PostLocationReceiver postLocationReceiver;
        private String userNumber;
        private String wBalance;
        /**
         * Device location from the last FetchLocation broadcast; null until one arrives, and
         * passed on to DisplaySpecificPlace as currentlatti and currentlongii.
         */
        Double currentlattitude;
        Double currentlongitude;
        /**
         * Shown from onCreate until the first shop broadcast arrives; cancelling it closes the
         * screen.
         */
        private ProgressDialog fetchingLocationProgress;
        EditText searchFilter;
        ListView lv;
        /**
         * The adapter currently attached to lv; it is replaced whenever a name or category filter
         * runs.
         */
        DisplaySearchedOffersAdapter displaySearchedOffersAdapter;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.offerslists);
            context=this;
            Intent intent=getIntent();
            // The user number and wallet balance are passed on to DisplaySpecificPlace; the number
            // also goes to PostLatLong with each location.
            userNumber=intent.getStringExtra("userNumber");
            wBalance= intent.getStringExtra("walletBalance");
            System.out.println("user number"+userNumber);
            searchFilter = (EditText) findViewById(R.id.search);
            // Keeps the keyboard from opening on entry; see searchFilterListner.
            searchFilterListner();
            try {
                stop_intent_action = intent.getStringExtra("stop_intent_action");
            } catch (Exception e) {

            }
            lv = (ListView) findViewById(R.id.list);
            // Bound to the full lists while they are still empty; rows appear as
            // PostLocationReceiver appends shops and calls notifyDataSetChanged.
            displaySearchedOffersAdapter = new DisplaySearchedOffersAdapter(this, nameList, categoryList, countryList, imageList, imageSuffixList, freeMemberoffersList, paidMemberoffersList, payCardList, payWalletList, merchantIdList, terminalIdList);
            lv.setAdapter(displaySearchedOffersAdapter);
            System.out.println("count of listview"+lv.getCount());

            // Only onTextChanged does work; each change rebuilds the filtered list from scratch,
            // so no earlier filter result is reused.
            searchFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Matching is a case-insensitive substring test on the shop name. An empty box
                    // matches every shop, so clearing the text shows the full set again, in a
                    // fresh adapter.
                    String typedString = s.toString().toLowerCase();
                    // Fresh copies on every keystroke leave the full lists untouched; the click
                    // listener below closes over these copies, not the fields.
                    final ArrayList<String> tempnameList = new ArrayList<String>();
                    final ArrayList<String> tempcountryList = new ArrayList<String>();
                    final ArrayList<String> tempcategoryList = new ArrayList<String>();
                    final ArrayList<String> tempimageList = new ArrayList<String>();
                    final ArrayList<String> tempimageSuffixList = new ArrayList<String>();
                    final ArrayList<String> tempaddressList = new ArrayList<String>();
                    final ArrayList<String> tempnumberList = new ArrayList<String>();
                    final ArrayList<String> tempfreeMemberoffersList = new ArrayList<String>();
                    final ArrayList<String> temppaidMemberoffersList = new ArrayList<String>();
                    final ArrayList<String> temppayCardList = new ArrayList<String>();
                    final ArrayList<String> temppayWalletList = new ArrayList<String>();
                    final ArrayList<String> tempmerchantIdList = new ArrayList<String>();
                    final ArrayList<String> tempterminalIdList = new ArrayList<String>();
                    final ArrayList<String> templatitudeList = new ArrayList<String>();
                    final ArrayList<String> templongitudeList = new ArrayList<String>();
                    final ArrayList<String> tempmainCategoryList = new ArrayList<String>();
                    // Example: names Cafe, Bakery, City Mall and typed "c" keep indexes 0 and 2.
                    // Those become positions 0 and 1 in every copy, because the same i is read
                    // from all sixteen lists.
                    for (int i = 0; i < nameList.size(); i++) {
                        String temporaryString = nameList.get(i).toLowerCase();
                        if (temporaryString.contains(typedString)) {

                            tempnameList.add(nameList.get(i));
                            tempcountryList.add(countryList.get(i));
                            tempcategoryList.add(categoryList.get(i));
                            tempimageList.add(imageList.get(i));
                            tempimageSuffixList.add(imageSuffixList.get(i));
                            tempaddressList.add(addressList.get(i));
                            tempnumberList.add(numberList.get(i));
                            tempfreeMemberoffersList.add(freeMemberoffersList.get(i));
                            temppaidMemberoffersList.add(paidMemberoffersList.get(i));
                            temppayCardList.add(payCardList.get(i));
                            temppayWalletList.add(payWalletList.get(i));
                            tempmerchantIdList.add(merchantIdList.get(i));
                            tempterminalIdList.add(terminalIdList.get(i));
                            templatitudeList.add(latitudeList.get(i));
                            templongitudeList.add(longitudeList.get(i));
                            tempmainCategoryList.add(mainCategoryList.get(i));

                        }
                    }

                    // The adapter and click listener are swapped together so that a tapped
                    // position indexes the filtered copies. Applied to the full lists, that
                    // position would point at a different shop.
                    displaySearchedOffersAdapter = new DisplaySearchedOffersAdapter(AffiliatedOffersShops.this, tempnameList, tempcategoryList, tempcountryList, tempimageList, tempimageSuffixList, tempfreeMemberoffersList, temppaidMemberoffersList, temppayCardList, temppayWalletList, tempmerchantIdList, tempterminalIdList);
                    lv.setAdapter(displaySearchedOffersAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // position indexes the filtered copies; in the example above, position
                            // 1 is City Mall.
                            String tempLocationName = tempnameList.get(position);
                            String tempContactnumber = tempnumberList.get(position);
                            String tempCountry = tempcountryList.get(position);
                            String tempAddress = tempaddressList.get(position);
                            String tempCategory = tempcategoryList.get(position);
                            String tempImageUrl = tempimageList.get(position);
                            String tempImageSuffixUrl = tempimageSuffixList.get(position);
                            String tempFreeoffers = tempfreeMemberoffersList.get(position);
                            String tempPaidoffers = temppaidMemberoffersList.get(position);
                            String tempPayCard = temppayCardList.get(position);
                            String tempPayWallet = temppayWalletList.get(position);
                            String tempMerchantId = tempmerchantIdList.get(position);
                            String tempTerminalId = tempterminalIdList.get(position);
                            String tempSpecificLatitude = templatitudeList.get(position);
                            String tempSpecificLongitude = templongitudeList.get(position);

                            System.out.println("place name" + tempLocationName);
                            // Carries the tapped shop's details plus the caller's number and
                            // balance; the keys match the other two row listeners.
                            Intent offersIntent = new Intent(AffiliatedOffersShops.this, DisplaySpecificPlace.class);
                            offersIntent.putExtra("locName", tempLocationName);
                            offersIntent.putExtra("phoneNumber", tempContactnumber);
                            offersIntent.putExtra("country", tempCountry);
                            offersIntent.putExtra("address", tempAddress);
                            offersIntent.putExtra("category", tempCategory);
                            offersIntent.putExtra("imageUrl", tempImageUrl);
                            offersIntent.putExtra("imageSuffixUrl", tempImageSuffixUrl);
                            offersIntent.putExtra("freeMemberCashBack", tempFreeoffers);
                            offersIntent.putExtra("paidMemberCashBack", tempPaidoffers);
                            offersIntent.putExtra("payByCard", tempPayCard);
                            offersIntent.putExtra("payByWallet", tempPayWallet);
                            offersIntent.putExtra("merchantId", tempMerchantId);
                            offersIntent.putExtra("terminalId", tempTerminalId);
                            offersIntent.putExtra("number", userNumber);
                            offersIntent.putExtra("walletBalance", wBalance);
                            offersIntent.putExtra("latti", tempSpecificLatitude);
                            offersIntent.putExtra("longii", tempSpecificLongitude);
                            // The whole unfiltered name and coordinate lists go along too, not
                            // just the filtered ones.
                            offersIntent.putStringArrayListExtra("totalLattitudeList", latitudeList);
                            offersIntent.putStringArrayListExtra("totalLongitudeList", longitudeList);
                            offersIntent.putStringArrayListExtra("placeName", nameList);
                            offersIntent.putExtra("currentlatti", currentlattitude);
                            offersIntent.putExtra("currentlongii", currentlongitude);
                            startActivity(offersIntent);
                        }

                    });
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            fetchingLocationProgress = new ProgressDialog(context);
            fetchingLocationProgress.setMessage("Fetching Nearby ZING WALLET OFFERS");
            // Touching outside cannot dismiss it, so leaving before shops load goes through the
            // cancel listener.
            fetchingLocationProgress.setCanceledOnTouchOutside(false);
            // Cancelling broadcasts the stop action named for PostLatLong and finishes the
            // activity, so onDestroy then stops FetchLocation and unregisters the receivers.
            fetchingLocationProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Intent intent=new Intent("com.lanlaria.zingclubfreeapp.home.searchoffers.PostLatLong.StopServiceReceiver");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intent);
                    AffiliatedOffersShops.this.finish();

                }
            });
            fetchingLocationProgress.show();
            // Starts the chain from location to shops; the first shop broadcast dismisses the
            // dialog shown just above.
            receiveAffiliatedShopsReceiver();

            // Default row listener for the unfiltered list, where position indexes the full lists
            // directly. The name filter and category search each replace it with a listener bound
            // to their own copies.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    String locationName = nameList.get(position);
                    String contactnumber = numberList.get(position);
                    String country = countryList.get(position);
                    String address = addressList.get(position);
                    String category = categoryList.get(position);
                    String imageUrl = imageList.get(position);
                    String imageSuffixUrl = imageSuffixList.get(position);
                    String freeoffers = freeMemberoffersList.get(position);
                    String paidoffers = paidMemberoffersList.get(position);
                    String payCard = payCardList.get(position);
                    String payWallet = payWalletList.get(position);
                    String merchantId = merchantIdList.get(position);
                    String terminalId = terminalIdList.get(position);
                    String specificLatitude = latitudeList.get(position);
                    String specificLongitude = longitudeList.get(position);
                    System.out.println("place name" + locationName);
                    Intent offersIntent = new Intent(AffiliatedOffersShops.this, DisplaySpecificPlace.class);
                    offersIntent.putExtra("locName", locationName);
                    offersIntent.putExtra("phoneNumber", contactnumber);
                    offersIntent.putExtra("country", country);
                    offersIntent.putExtra("address", address);
                    offersIntent.putExtra("category", category);
                    offersIntent.putExtra("imageUrl", imageUrl);
                    offersIntent.putExtra("imageSuffixUrl", imageSuffixUrl);
                    offersIntent.putExtra("freeMemberCashBack", freeoffers);
                    offersIntent.putExtra("paidMemberCashBack", paidoffers);
                    offersIntent.putExtra("payByCard", payCard);
                    offersIntent.putExtra("payByWallet", payWallet);
                    offersIntent.putExtra("merchantId", merchantId);
                    offersIntent.putExtra("terminalId", terminalId);
                    offersIntent.putExtra("number", userNumber);
                    offersIntent.putExtra("walletBalance", wBalance);
                    offersIntent.putExtra("latti", specificLatitude);
                    offersIntent.putExtra("longii", specificLongitude);
                    offersIntent.putStringArrayListExtra("totalLattitudeList", latitudeList);
                    offersIntent.putStringArrayListExtra("totalLongitudeList", longitudeList);
                    offersIntent.putStringArrayListExtra("placeName", nameList);
                    offersIntent.putExtra("currentlatti", currentlattitude);
                    offersIntent.putExtra("currentlongii", currentlongitude);
                    startActivity(offersIntent);
                }

            });
            categorySearch = (ImageView) findViewById(R.id.categorySearch);
            // Each tap opens a new category dialog and downloads the category list again.
            categorySearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDialogBox();
                }
            });

        }
        /**
         * Builds the category dialog. The grid stays empty, with a rotating progress bar, until
         * CategoryTasK finishes and sets its adapter.
         */
        private void categoryDialogBox() {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            View view = View.inflate(context, R.layout.category_dialog, null);
        ad.setView(view);
        final Dialog customDialog = ad.create();
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.circularProgressbar);
        progressBar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
        categoryGrid = (GridView) view.findViewById(R.id.category_grid);
        // The task gets the progress bar so onPostExecute can stop its animation and hide it once
        // the grid is filled.
        CategoryTasK progressBarTask = new CategoryTasK(progressBar);
        progressBarTask.execute();
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The grid position indexes categoryFullList, which CategoryTasK refilled just
                // before it set this grid's adapter. The shop filter then runs in the background
                // and the dialog closes at once.
                String selectedCategroyShop = categoryFullList.get(position);
                new searchCategoryTask().execute(selectedCategroyShop);
                customDialog.dismiss();
            }

        });
        customDialog.show();

    }

        /**
         * Registers the receiver before starting FetchLocation so that an early location broadcast
         * finds it. The action string is passed as affiliated_intent_action.
         */
        private void receiveAffiliatedShopsReceiver(){
            IntentFilter intentFilter=new IntentFilter(RECEIVE_NEARBY_AFFILIATED_SHOPS);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiveAffiliatedShopsReceiver=new ReceiveAffiliatedShopsReceiver();
            registerAppReceiver(receiveAffiliatedShopsReceiver, intentFilter);

            Intent affiliatedIntent=new Intent(context,FetchLocation.class);
            affiliatedIntent.putExtra("affiliated_intent_action", RECEIVE_NEARBY_AFFILIATED_SHOPS);
            startService(affiliatedIntent);
        }
        /**
         * Receives the device location. A value of 0.0 for either coordinate counts as no fix and
         * nothing is posted; every valid broadcast starts PostLatLong again.
         */
        public class ReceiveAffiliatedShopsReceiver extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent) {

                // 0.0 is also what getDoubleExtra returns when the extra is missing, so a
                // broadcast without coordinates is ignored.
                currentlattitude=intent.getDoubleExtra("lat", 0.0);
                currentlongitude=intent.getDoubleExtra("long", 0.0);
                System.out.println("current lat and long"+currentlattitude+"::::"+currentlongitude);
                if(currentlattitude!=0.0&&currentlongitude!=0.0){
                    registerPostLocationReceiver(currentlattitude, currentlongitude, userNumber);
                }
            }

        }
        /**
         * Registers PostLocationReceiver only on the first call, so repeated location updates add
         * no duplicate registrations; PostLatLong, however, is started on every call.
         */
        private void registerPostLocationReceiver(Double latti,Double longii,String number){
            IntentFilter postIntentFilter=new IntentFilter(POST_LOCATION_ACTION);
            postIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            if (postLocationReceiver == null) {
                postLocationReceiver=new PostLocationReceiver();
                registerAppReceiver(postLocationReceiver, postIntentFilter);
            }

            Intent postIntent=new Intent(context,PostLatLong.class);
            postIntent.putExtra("post_action",POST_LOCATION_ACTION);
            postIntent.putExtra("latti",latti);
            postIntent.putExtra("longi", longii);
            postIntent.putExtra("userNumber", number);
            startService(postIntent);
        }
        /**
         * Each broadcast carries one shop, whose fields are appended at the same index of every
         * full list, so N broadcasts give N rows. Nothing checks for duplicates, so a shop sent
         * twice is listed twice.
         */
        public class PostLocationReceiver extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    // Runs on every broadcast; only the first has a visible effect, and any
                    // exception is ignored.
                    fetchingLocationProgress.dismiss();
                }catch(Exception e){

                }
                intent.getStringExtra("_id");
                String name=intent.getStringExtra("name");
                String contactnumber=intent.getStringExtra("contnumber");
                String lattitude=intent.getStringExtra("locationlatti");
                String longitude=intent.getStringExtra("locationlongi");
                String country=intent.getStringExtra("country");
                String address=intent.getStringExtra("address");
                String category=intent.getStringExtra("category");
                String image=intent.getStringExtra("imageurl");
                String imageSuffix = intent.getStringExtra("imageSuffixUrl");
                String freeMemberOffer = intent.getStringExtra("freeMemberOffer");
                String paidMemberOffer = intent.getStringExtra("paidMemberOffer");
                String payByCard=intent.getStringExtra("payCard");
                String payByWallet=intent.getStringExtra("payWallet");
                String merchantId=intent.getStringExtra("merchantId");
                String terminalId=intent.getStringExtra("terminalId");
                String mainCategory = intent.getStringExtra("main_category");

                System.out.println("name inside receiver:"+name);
                // Holds the same lock that searchCategoryTask takes while it scans these lists off
                // the UI thread, so a scan never sees a row that is only partly appended.
                synchronized (nameList) {
                nameList.add(name);
                categoryList.add(category);
                countryList.add(country);
                imageList.add(image);
                imageSuffixList.add(imageSuffix);
                addressList.add(address);
                numberList.add(contactnumber);
                freeMemberoffersList.add(freeMemberOffer);
                paidMemberoffersList.add(paidMemberOffer);
                payCardList.add(payByCard);
                payWalletList.add(payByWallet);
                merchantIdList.add(merchantId);
                terminalIdList.add(terminalId);
                latitudeList.add(lattitude);
                longitudeList.add(longitude);
                mainCategoryList.add(mainCategory);
                }
                System.out.println("receiver c"+nameList.size());
                // Redraws through the adapter currently stored in displaySearchedOffersAdapter.
                displaySearchedOffersAdapter.notifyDataSetChanged();

            }

        }
        /**
         * On TIRAMISU and later, receivers are registered as RECEIVER_NOT_EXPORTED, so broadcasts
         * from other apps do not reach them. Older versions use the plain overload, which has no
         * such flag.
         */
        private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
        /**
         * With TYPE_NULL the box shows no soft keyboard when the screen opens; the first tap
         * switches it to plain text input, and it stays that way.
         */
        private void searchFilterListner() {
            searchFilter.setInputType(InputType.TYPE_NULL);
            searchFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchFilter.setInputType(InputType.TYPE_CLASS_TEXT);

                }

            });
        }
        /**
         * Stops location fetching by broadcast, then unregisters both receivers. The helpers
         * ignore any exception, for example from a receiver that was never registered.
         */
        @Override
        public void onDestroy(){
            super.onDestroy();
            stopAfficialatedService();
            unRegisterReceiveAffiliatedShopsReceiver();
            unRegisterPostLocationReceiver();
        }
        private void unRegisterReceiveAffiliatedShopsReceiver(){
            try{
                unregisterReceiver(receiveAffiliatedShopsReceiver);
            }catch(Exception e){

            }
        }
        private void unRegisterPostLocationReceiver(){
            try{
                unregisterReceiver(postLocationReceiver);
            }catch(Exception e){

            }
        }
        /**
         * Stops FetchLocation with a broadcast to the stop action named for it, not with
         * stopService.
         */
        private void stopAfficialatedService(){
            Intent intent=new Intent("com.lanlaria.zingclubfreeapp.home.searchoffers.FetchLocation.StopFetchLocationReceiver");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(intent);
        }
    /**
     * Downloads category names for the dialog grid. doInBackground posts an empty form and returns
     * the trimmed body, and onPostExecute parses it into categoryFullList and sets the grid
     * adapter.
     */
    private class CategoryTasK extends AsyncTask<String, Void, String> {
        DisplayCategoryAdapter displayCategoryAdapter;
        ProgressBar progressDialog;
        ProgressDialog categorySearchDialog;
        public CategoryTasK(ProgressBar progressDialog) {


            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            InputStream is = null;
            String categoryUrl = "https://offers-directory.example/api/main_category_list.php";
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(categoryUrl);
                // The form stays empty; 6 only presizes the list.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity entity = response.getEntity();
                is = entity.getContent();

            } catch (Exception e) {
                // After a failed request, is stays null, so the read below throws and the result
                // becomes the fallback message. That text is not JSON, so the grid ends up empty.
                Log.e("log_tag", "Error in http connection " + e.toString());

            }
            //convert response to string
            try {
                // Decodes the body as ISO-8859-1 and reads it line by line, adding a newline after
                // each line; the trim at the end removes the last one.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    System.out.println("response line:" + line);
                }
                is.close();
                result = sb.toString();
                System.out.println("result has been generated otp:" + result);
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                // Fallback text returned in place of a body; it fails the JSON parse in
                // onPostExecute.
                result = "Unable to get the response from server";
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }

            return result.trim();
        }

        @Override
        protected void onPostExecute(String result) {
            if(categorySearchDialog != null){
                categorySearchDialog.dismiss();
            }

            // the list is reloaded each time the dialog opens
            categoryFullList.clear();

            try {
                // Expects {"main_category":[{"category":...}, ...]}. A missing key or a non-JSON
                // body lands in the catch, and the grid then shows an empty list.
                JSONObject jsonObj = new JSONObject(result);
                System.out.println("json got converted");
                JSONArray locationContent = jsonObj.getJSONArray("main_category");
                for (int i = 0; i < locationContent.length(); i++) {
                    JSONObject jcontent = locationContent.getJSONObject(i);
                    System.out.println("json got array" + i);
                    String categoryList = jcontent.getString("category");
                    categoryFullList.add(categoryList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("category list count" + categoryFullList.size());
            // progressDialog here is the dialog's ProgressBar; its rotate animation is cleared
            // before it is hidden.
            progressDialog.clearAnimation();
            progressDialog.setVisibility(ProgressBar.GONE);
            displayCategoryAdapter = new DisplayCategoryAdapter(AffiliatedOffersShops.this, categoryFullList);
            categoryGrid.setAdapter(displayCategoryAdapter);
        }
    }
        /**
         * Filters the full lists by main category off the UI thread into sixteen lists of its own,
         * then shows them through a new adapter. Each selection makes a new task, so these lists
         * always start empty.
         */
        private class searchCategoryTask extends AsyncTask<String, Void, String> {
        ProgressDialog categorySearchDialog;
        final ArrayList<String> categoryNameList = new ArrayList<String>();
        final ArrayList<String> categoryCountryList = new ArrayList<String>();
        final ArrayList<String> categoryCategoryList = new ArrayList<String>();
        final ArrayList<String> categoryImageList = new ArrayList<String>();
        final ArrayList<String> categoryImageSuffixList = new ArrayList<String>();
        final ArrayList<String> categoryAddressList = new ArrayList<String>();
        final ArrayList<String> categoryNumberList = new ArrayList<String>();
        final ArrayList<String> categoryFreeMemberoffersList = new ArrayList<String>();
        final ArrayList<String> categoryPaidMemberoffersList = new ArrayList<String>();
        final ArrayList<String> categoryPayCardList = new ArrayList<String>();
        final ArrayList<String> categoryPayWalletList = new ArrayList<String>();
        final ArrayList<String> categoryMerchantIdList = new ArrayList<String>();
        final ArrayList<String> categoryTerminalIdList = new ArrayList<String>();
        final ArrayList<String> categoryLatitudeList = new ArrayList<String>();
        final ArrayList<String> categoryLongitudeList = new ArrayList<String>();
        final ArrayList<String> categoryMainCategoryList = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            categorySearchDialog = new ProgressDialog(AffiliatedOffersShops.this.context);
            categorySearchDialog.setTitle("Category Searching...");
            categorySearchDialog.setMessage("Searching...");
            // Not cancelable, so the list can't be used until onPostExecute dismisses it.
            categorySearchDialog.setCancelable(false);
            categorySearchDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String selecCategory = params[0];
            // Takes the same lock as PostLocationReceiver so that no shop is appended during the
            // scan. The match ignores case: selecting "food" keeps a shop whose main_category is
            // "Food".
            synchronized (nameList) {
            for (int i = 0; i < mainCategoryList.size(); i++) {
                String temporaryCategoryList = mainCategoryList.get(i);
                if (selecCategory.equalsIgnoreCase(temporaryCategoryList)) {
                    categoryNameList.add(nameList.get(i));
                    categoryCountryList.add(countryList.get(i));
                    categoryCategoryList.add(categoryList.get(i));
                    categoryImageList.add(imageList.get(i));
                    categoryImageSuffixList.add(imageSuffixList.get(i));
                    categoryAddressList.add(addressList.get(i));
                    categoryNumberList.add(numberList.get(i));
                    categoryFreeMemberoffersList.add(freeMemberoffersList.get(i));
                    categoryPaidMemberoffersList.add(paidMemberoffersList.get(i));
                    categoryPayCardList.add(payCardList.get(i));
                    categoryPayWalletList.add(payWalletList.get(i));
                    categoryMerchantIdList.add(merchantIdList.get(i));
                    categoryTerminalIdList.add(terminalIdList.get(i));
                    categoryLatitudeList.add(latitudeList.get(i));
                    categoryLongitudeList.add(longitudeList.get(i));
                    categoryMainCategoryList.add(mainCategoryList.get(i));

                }

            }
            }
            // The returned string is only handed to onPostExecute, which reads the task's list
            // fields instead.
            return categoryNameList.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            if (categorySearchDialog != null && categorySearchDialog.isShowing()) {
                categorySearchDialog.dismiss();

            }
            // If no shop matches, the adapter gets empty lists and the list view shows nothing.
            displaySearchedOffersAdapter = new DisplaySearchedOffersAdapter(AffiliatedOffersShops.this, categoryNameList, categoryCategoryList, categoryCountryList, categoryImageList, categoryImageSuffixList, categoryFreeMemberoffersList, categoryPaidMemberoffersList, categoryPayCardList, categoryPayWalletList, categoryMerchantIdList, categoryTerminalIdList);
            lv.setAdapter(displaySearchedOffersAdapter);
            // Positions index this task's category lists; the extras use the same keys as the
            // other two row listeners.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    String catLocationName = categoryNameList.get(position);
                    String catContactNumber = categoryNumberList.get(position);
                    String catCountry = categoryCountryList.get(position);
                    String catAddress = categoryAddressList.get(position);
                    String catCategory = categoryCategoryList.get(position);
                    String catImageUrl = categoryImageList.get(position);
                    String catImageSuffixUrl = categoryImageSuffixList.get(position);
                    String catFreeoffers = categoryFreeMemberoffersList.get(position);
                    String catPaidoffers = categoryPaidMemberoffersList.get(position);
                    String catPayCard = categoryPayCardList.get(position);
                    String catPayWallet = categoryPayWalletList.get(position);
                    String catMerchantId = categoryMerchantIdList.get(position);
                    String catTerminalId = categoryTerminalIdList.get(position);
                    String catSpecificLatitude = categoryLatitudeList.get(position);
                    String catSpecificLongitude = categoryLongitudeList.get(position);


                    Intent offersIntent = new Intent(AffiliatedOffersShops.this, DisplaySpecificPlace.class);
                    offersIntent.putExtra("locName", catLocationName);
                    offersIntent.putExtra("phoneNumber", catContactNumber);
                    offersIntent.putExtra("country", catCountry);
                    offersIntent.putExtra("address", catAddress);
                    offersIntent.putExtra("category", catCategory);
                    offersIntent.putExtra("imageUrl", catImageUrl);
                    offersIntent.putExtra("imageSuffixUrl", catImageSuffixUrl);
                    offersIntent.putExtra("freeMemberCashBack", catFreeoffers);
                    offersIntent.putExtra("paidMemberCashBack", catPaidoffers);
                    offersIntent.putExtra("payByCard", catPayCard);
                    offersIntent.putExtra("payByWallet", catPayWallet);
                    offersIntent.putExtra("merchantId", catMerchantId);
                    offersIntent.putExtra("terminalId", catTerminalId);
                    offersIntent.putExtra("number", userNumber);
                    offersIntent.putExtra("walletBalance", wBalance);
                    offersIntent.putExtra("latti", catSpecificLatitude);
                    offersIntent.putExtra("longii", catSpecificLongitude);
                    // The full, unfiltered lists are sent, not the category matches.
                    offersIntent.putStringArrayListExtra("totalLattitudeList", latitudeList);
                    offersIntent.putStringArrayListExtra("totalLongitudeList", longitudeList);
                    offersIntent.putStringArrayListExtra("placeName", nameList);
                    offersIntent.putExtra("currentlatti", currentlattitude);
                    offersIntent.putExtra("currentlongii", currentlongitude);
                    startActivity(offersIntent);
                }

            });
        }
    }

}
