/*
 * Lists nearby shops and their offers as they arrive by broadcast, and lets the user narrow the
 * list by name or by a category loaded from a server. On create it shows a progress dialog,
 * registers a location receiver and starts a location service. A nonzero location registers a
 * second receiver and starts a shop-fetching service with the coordinates and user number. Each
 * shop broadcast appends one entry to ten parallel lists that share an index, and the adapter is
 * refreshed. Name filtering and category search build filtered copies of those lists, then swap in
 * a new adapter together with a click listener that reads the same copies; a click opens a detail
 * screen.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class NonAffiliatedShops extends  Activity{


      /**
       * Action the location receiver filters on; the same string is handed to the location service
       * as an extra, so both sides share it.
       */
      private final String RECEIVE_NEARBY_NON_AFFILIATED_SHOPS = "com.lanlaria.zingclubfreeapp.home.searchoffers.NonAffiliatedShops.ReceiveNonAffiliatedShopsReceiver";
      /**
       * Action for per-shop broadcasts; passed to the shop-fetching service under
       * "post_non_affiliation_action".
       */
      private final String POST_NON_AFFILIATION_ACTION = "com.lanlaria.zingclubfreeapp.home.searchoffers.NonAffiliatedShops.PostNonAffiliationShopsReceiver";

      /**
       * Shown from onCreate until the first shop broadcast arrives or the activity pauses; both
       * paths dismiss it inside an empty try/catch.
       */
      private ProgressDialog fetchingNonAffiliationLocationProgress;

      /**
       * Created by ReceiveNonAffiliatedShopsReceiver() and unregistered in onPause.
       */
      private ReceiveNonAffiliatedShopsReceiver receiveNonAffiliatedShopsReceiver;
      /**
       * Stays null until the first usable location arrives; onStop unregisters it and resets it to
       * null, and that null is what lets registerPostLocationReceiver register a fresh one later.
       */
      private PostNonAffiliationShopsReceiver postNonAffiliationShopsReceiver;
      /**
       * Replaced whenever a name filter or category search runs; the shop receiver calls
       * notifyDataSetChanged on whichever adapter this field holds at that moment.
       */
      DisplayNonAffiliationShopsAdapter displayNonAffiliationShopsAdapter;

      Context context;


      /**
       * Both come from the launching intent and are forwarded unchanged to every detail screen
       * opened from a row.
       */
      private String userNumber,wBalance;
      /**
       * Shows the text of a "noresult" broadcast.
       */
      TextView tv;

      EditText searchFilter;
      ImageView categorySearch;
      ListView lv;
      GridView categoryGrid;

      ArrayAdapter<String> myAdapter;
      /**
       * These ten lists are parallel: index i in each describes the same shop. The shop receiver
       * appends to all ten together so they keep equal length, and the filters read them by that
       * shared index.
       */
      ArrayList<String> nameList = new ArrayList<>();
      ArrayList<String> countryList = new ArrayList<>();
      ArrayList<String> categoryList = new ArrayList<>();
      ArrayList<String> imageList = new ArrayList<>();
      ArrayList<String> imageSuffixList = new ArrayList<>();
      ArrayList<String> addressList = new ArrayList<>();
      ArrayList<String> numberList = new ArrayList<>();
      ArrayList<String> offersList = new ArrayList<>();
      ArrayList<String> paidOffersList = new ArrayList<>();
      /**
       * Read only by the category search, which compares it with the chosen category; it is never
       * given to an adapter.
       */
      ArrayList<String> mainCategoryList = new ArrayList<>();
      /**
       * Category names from the server, in response order; a grid click at position p searches for
       * categoryFullList.get(p).
       */
      ArrayList<String> categoryFullList = new ArrayList<>();



      @Override
      public  void  onCreate(Bundle savedInstanceState){
          super.onCreate(savedInstanceState);
          setContentView(R.layout.offerslists);


          // Kept so the receivers and async tasks can build dialogs and service intents, where
          // this would refer to the inner object.
          context = (Context) this;
          // The launching intent is expected to carry "userNumber" and "walletBalance"; a missing
          // extra leaves the field null.
          Intent intent = getIntent();
          userNumber = intent.getStringExtra("userNumber");
          wBalance = intent.getStringExtra("walletBalance");

          tv = (TextView) findViewById(R.id.noresult);
          searchFilter = (EditText) findViewById(R.id.search);


          lv = (ListView) findViewById(R.id.list);

          // Bound to the full lists while they are still empty, so rows appear as shop broadcasts
          // fill them. Address, number and main category are not given to the adapter, so click
          // handlers read those from the lists by position.
          displayNonAffiliationShopsAdapter = new DisplayNonAffiliationShopsAdapter(this, nameList, categoryList, countryList, imageList,imageSuffixList, offersList,paidOffersList);

          lv.setAdapter(displayNonAffiliationShopsAdapter);

          System.out.println("count of listview" + lv.getCount());

          // Touching outside does not close it; the first shop broadcast or onPause dismisses it.
          fetchingNonAffiliationLocationProgress = new ProgressDialog(context);
          fetchingNonAffiliationLocationProgress.setMessage("Fetching Nearby ZING VISA CARD OFFERS");
          fetchingNonAffiliationLocationProgress.setCanceledOnTouchOutside(false);
          fetchingNonAffiliationLocationProgress.show();

          // Runs after the adapter and dialog exist, since the broadcasts it leads to update both.
          ReceiveNonAffiliatedShopsReceiver();


          // Reads every field at the clicked position from the full lists, matching the adapter
          // set above; the name filter and category search replace this listener whenever they
          // replace the adapter.
          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                  String name = nameList.get(position);
                  String contactnumber = numberList.get(position);
                  String country = countryList.get(position);
                  String address = addressList.get(position);
                  String category = categoryList.get(position);
                  String imageUrl = imageList.get(position);
                  String imageSuffixUrl = imageSuffixList.get(position);
                  String offers = offersList.get(position);


                  Intent offersIntent = new Intent(NonAffiliatedShops.this, DisplayNonAffiliationPlace.class);
                  offersIntent.putExtra("placeName", name);
                  offersIntent.putExtra("phoneNumber", contactnumber);
                  offersIntent.putExtra("country", country);
                  offersIntent.putExtra("address", address);
                  offersIntent.putExtra("category", category);
                  offersIntent.putExtra("imageUrl", imageUrl);
                  offersIntent.putExtra("imageSuffixUrl", imageSuffixUrl);
                  offersIntent.putExtra("cashBack", offers);
                  offersIntent.putExtra("number", userNumber);
                  offersIntent.putExtra("walletBalance", wBalance);
                  NonAffiliatedShops.this.startActivity(offersIntent);

              }
          });

          // Each keystroke rebuilds the filtered view from the full lists, so a filter never
          // narrows an earlier filtered result.
          searchFilter.addTextChangedListener(new TextWatcher() {

              @Override
              public void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {

              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {

                  // Matching is a case-insensitive substring test on the name: typing "Caf"
                  // becomes "caf", which keeps "Blue Cafe" and drops "Bakery". An empty field
                  // matches every name, so clearing it shows all shops received so far, as a copy.
                  String typedString = s.toString().toLowerCase();

                  final ArrayList<String> tempNameList = new ArrayList<>();
                  final ArrayList<String> tempCountryList = new ArrayList<>();
                  final ArrayList<String> tempCategoryList = new ArrayList<>();
                  final ArrayList<String> tempImageList = new ArrayList<>();
                  final ArrayList<String> tempImageSuffixList = new ArrayList<>();
                  final ArrayList<String> tempAddressList = new ArrayList<>();
                  final ArrayList<String> tempNumberList = new ArrayList<>();
                  final ArrayList<String> tempOffersList = new ArrayList<>();
                  final ArrayList<String> tempPaidOffersList = new ArrayList<>();
                  final ArrayList<String> tempMainCategoryList = new ArrayList<>();


                  // Copies every field of a matching shop so the temp lists stay parallel by
                  // index, like the full lists.
                  for (int i = 0; i < nameList.size(); i++) {

                      String temporaryString = nameList.get(i).toLowerCase();
                      if (temporaryString.contains(typedString)) {

                          tempNameList.add(nameList.get(i));
                          tempCountryList.add(countryList.get(i));
                          tempCategoryList.add(categoryList.get(i));
                          tempImageList.add(imageList.get(i));
                          tempImageSuffixList.add(imageSuffixList.get(i));
                          tempAddressList.add(addressList.get(i));
                          tempNumberList.add(numberList.get(i));
                          tempOffersList.add(offersList.get(i));
                          tempPaidOffersList.add(paidOffersList.get(i));
                          tempMainCategoryList.add(mainCategoryList.get(i));

                      }

                  }

                  // The new adapter and the listener below both read the temp lists; shops
                  // received after this keystroke go only into the full lists and show up after
                  // the next text change.
                  displayNonAffiliationShopsAdapter = new DisplayNonAffiliationShopsAdapter(NonAffiliatedShops.this, tempNameList, tempCategoryList, tempCountryList, tempImageList,tempImageSuffixList, tempOffersList,tempPaidOffersList);
                  lv.setAdapter(displayNonAffiliationShopsAdapter);

                  // Replaced together with the adapter so a clicked position indexes the same temp
                  // lists its row was drawn from; reading the full lists here would open the wrong
                  // shop.
                  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                          String tempName = tempNameList.get(position);
                          String tempContactNumber = tempNumberList.get(position);
                          String tempCountry = tempCountryList.get(position);
                          String tempAddress = tempAddressList.get(position);
                          String tempCategory = tempCategoryList.get(position);
                          String tempImageUrl = tempImageList.get(position);
                          String tempImageSuffixUrl = tempImageSuffixList.get(position);
                          String tempOffers = tempOffersList.get(position);

                          Intent offersIntent = new Intent(NonAffiliatedShops.this, DisplayNonAffiliationPlace.class);
                          offersIntent.putExtra("placeName", tempName);
                          offersIntent.putExtra("phoneNumber", tempContactNumber);
                          offersIntent.putExtra("country", tempCountry);
                          offersIntent.putExtra("address", tempAddress);
                          offersIntent.putExtra("category", tempCategory);
                          offersIntent.putExtra("imageUrl", tempImageUrl);
                          offersIntent.putExtra("imageSuffixUrl", tempImageSuffixUrl);
                          offersIntent.putExtra("cashBack", tempOffers);
                          offersIntent.putExtra("number", userNumber);
                          offersIntent.putExtra("walletBalance", wBalance);
                          NonAffiliatedShops.this.startActivity(offersIntent);

                      }
                  });


              }

              @Override
              public void afterTextChanged(Editable s) {

              }

          });

          // Tapping this image opens the category picker dialog.
          categorySearch = (ImageView) findViewById(R.id.categorySearch);
          categorySearch.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  categoryDialogBox();
              }
          });



      }

     /**
      * Builds a dialog with a grid and starts loading category names into it in the background. A
      * grid click runs the category search for that name and closes the dialog.
      */
     private  void categoryDialogBox(){
         final Dialog customDialog = new Dialog(NonAffiliatedShops.this);
         customDialog.setTitle("Category Search");
         customDialog.setContentView(R.layout.category_dialog);
         // Stored in a field because CategoryTasK's onPostExecute sets the grid's adapter, so it
         // is assigned before the task is executed.
         categoryGrid = (GridView)customDialog.findViewById(R.id.category_grid);


         // Runs asynchronously; the dialog shows right away and its grid stays empty until the
         // task finishes.
         new CategoryTasK().execute();

         categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                 // Position p maps to categoryFullList.get(p), the same list the grid adapter was
                 // built from.
                 String selectedCategroyShop = categoryFullList.get(position);
                 new searchCategoryTask().execute(selectedCategroyShop);
                 customDialog.dismiss();
             }
         });
         customDialog.show();

      }

      public  void onResume(){
          super.onResume();
      }

      /**
       * Dismisses the progress dialog and drops the location receiver; the shop receiver stays
       * registered until onStop.
       */
      public void onPause(){
          super.onPause();

          try{
              fetchingNonAffiliationLocationProgress.dismiss();
          }catch(Exception e){}

          try{
              // unregisterReceiver throws IllegalArgumentException for a receiver that is not
              // registered, such as on a later pause, and the empty catch absorbs it.
              unregisterReceiver(receiveNonAffiliatedShopsReceiver);
          }catch(Exception e){}

      }

      public  void onStop(){
          super.onStop();
          try{
              unregisterReceiver(postNonAffiliationShopsReceiver);
          }catch(Exception e){}
          // registerPostLocationReceiver registers only when this field is null, so resetting it
          // lets a later location broadcast register a new receiver.
          postNonAffiliationShopsReceiver = null;
      }

    // Registers for the location broadcast and starts the location lookup service.
    private void ReceiveNonAffiliatedShopsReceiver() {

        // Matches only this action; the default category is added so intents carrying
        // CATEGORY_DEFAULT also match.
        IntentFilter intentFilter = new IntentFilter(RECEIVE_NEARBY_NON_AFFILIATED_SHOPS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        receiveNonAffiliatedShopsReceiver = new ReceiveNonAffiliatedShopsReceiver();
        registerReceiver(receiveNonAffiliatedShopsReceiver, intentFilter);

        Intent affiliatedIntent = new Intent(context, FetchNearLocation.class);
        // The service receives the exact action this receiver listens for.
        affiliatedIntent.putExtra("non_affiliated_intent_action", RECEIVE_NEARBY_NON_AFFILIATED_SHOPS);
        startService(affiliatedIntent);

    }

    /**
     * Handles the location broadcast; getDoubleExtra turns a missing coordinate into 0.
     */
    public class ReceiveNonAffiliatedShopsReceiver extends BroadcastReceiver {
       public void onReceive(Context context, Intent intent) {
           double lattitude = intent.getDoubleExtra("lat", 0);
           double longitude = intent.getDoubleExtra("long", 0);
           // Both coordinates must be nonzero: a broadcast with lat 12.9 and long 0 is ignored, as
           // is one with no coordinates. Each accepted broadcast starts a new shop fetch.
           if (lattitude != 0 && longitude != 0) {

               System.out.println("after fetched lattitude and longitude" + lattitude + longitude + userNumber);

               registerPostLocationReceiver(lattitude, longitude, userNumber);
           }

       }
   }

    /**
     * Registers the shop receiver once and starts the shop-fetching service with the coordinates
     * and user number.
     */
    private void registerPostLocationReceiver(Double latti, Double longii, String number) {


        IntentFilter postIntentFilter = new IntentFilter(POST_NON_AFFILIATION_ACTION);
        postIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // The null check stops repeated location broadcasts from registering a second receiver,
        // which would add every shop twice.
        if (postNonAffiliationShopsReceiver == null) {
            postNonAffiliationShopsReceiver = new PostNonAffiliationShopsReceiver();
            registerReceiver(postNonAffiliationShopsReceiver, postIntentFilter);
        }

        Intent postIntent = new Intent(context, FetchNonAffiliatedShops.class);
        // The service gets the action string plus the extras "latti", "longi" and "userNumber".
        postIntent.putExtra("post_non_affiliation_action", POST_NON_AFFILIATION_ACTION);
        postIntent.putExtra("latti", latti);
        postIntent.putExtra("longi", longii);
        postIntent.putExtra("userNumber", number);

        startService(postIntent);

    }

      /**
       * Handles one broadcast per shop, or one broadcast carrying "noresult".
       */
      public class PostNonAffiliationShopsReceiver extends BroadcastReceiver {
          public void onReceive(Context context, Intent intent) {

              try {
                  // Any broadcast, shop or no-result, ends the wait.
                  fetchingNonAffiliationLocationProgress.dismiss();
              } catch (Exception e) {
              }

              // The presence of the "noresult" key, not its value, chooses the branch.
              if(!intent.getExtras().containsKey("noresult")) {


                  intent.getStringExtra("_id");
                  String name = intent.getStringExtra("name");
                  String contactnumber = intent.getStringExtra("contnumber");
                  intent.getStringExtra("locationlatti");
                  intent.getStringExtra("locationlongi");
                  String country = intent.getStringExtra("country");
                  String address = intent.getStringExtra("address");
                  String category = intent.getStringExtra("category");
                  String image = intent.getStringExtra("imageurl");
                  String imageSuffix = intent.getStringExtra("imageSuffixUrl");
                  String cashBackOffers = intent.getStringExtra("offer");
                  String paidBackOffers = intent.getStringExtra("paidOffer");
                  String mainCategory = intent.getStringExtra("mainCategory");

                  System.out.println("name inside receiver:" + name);

                  // All ten lists grow in one step so index i stays aligned across them; nothing
                  // checks for duplicates, so a shop sent twice is listed twice.
                  nameList.add(name);
                  categoryList.add(category);
                  countryList.add(country);
                  imageList.add(image);
                  imageSuffixList.add(imageSuffix);
                  addressList.add(address);
                  numberList.add(contactnumber);
                  offersList.add(cashBackOffers);
                  paidOffersList.add(paidBackOffers);
                  mainCategoryList.add(mainCategory);


                  System.out.println("receiver c" + offersList.size());

                  // After a name filter or category search this is the filtered adapter, not the
                  // one over the full lists.
                  displayNonAffiliationShopsAdapter.notifyDataSetChanged();
              }else{
                  // The message is shown while rows already received stay in the list.
                  tv.setText(intent.getStringExtra("noresult"));

              }

          }
      }

    /**
     * Narrows the full lists to shops whose main category equals the chosen one, ignoring case,
     * then swaps in an adapter and click listener over the result. Each grid click creates a new
     * task, so these lists start empty.
     */
    private class searchCategoryTask extends AsyncTask<String,Void,String>{

        final ArrayList<String> categoryNameList = new ArrayList<>();
        final ArrayList<String> categoryCountryList = new ArrayList<>();
        final ArrayList<String> categoryCategoryList = new ArrayList<>();
        final ArrayList<String> categoryImageList = new ArrayList<>();
        final ArrayList<String> categoryImageSuffixList = new ArrayList<>();
        final ArrayList<String> categoryAddressList = new ArrayList<>();
        final ArrayList<String> categoryNumberList = new ArrayList<>();
        final ArrayList<String> categoryOffersList = new ArrayList<>();
        final ArrayList<String> categoryPaidOffersList = new ArrayList<>();
        final ArrayList<String> categoryMainCategoryList = new ArrayList<>();

        ProgressDialog categoryDialog;
        DisplayCategoryAdapter displayCategoryAdapter;

        /**
         * Not cancelable; it stays until onPostExecute dismisses it.
         */
        protected  void  onPreExecute(){
            categoryDialog = new ProgressDialog(context);
            categoryDialog.setMessage("Searching...");
            categoryDialog.setCancelable(false);
            categoryDialog.show();

        }

        /**
         * Reads the activity's lists by index; a shop whose main category is null never matches,
         * since equalsIgnoreCase returns false for null.
         */
        protected  String  doInBackground(String...params){
            String selecCategory = params[0];


                // Choosing "food" keeps entries whose main category is "Food" or "FOOD"; every
                // kept entry copies all ten fields so the category lists stay parallel.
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
                        categoryOffersList.add(offersList.get(i));
                        categoryPaidOffersList.add(paidOffersList.get(i));
                        categoryMainCategoryList.add(mainCategoryList.get(i));

                    }

                }


                return categoryNameList.toString();
            }

        /**
         * Dismisses the progress dialog, then replaces the list adapter; when nothing matched, the
         * list shows no rows.
         */
        protected  void  onPostExecute(String result){

            if(categoryDialog!=null){
                categoryDialog.dismiss();
            }

            displayNonAffiliationShopsAdapter = new DisplayNonAffiliationShopsAdapter(NonAffiliatedShops.this, categoryNameList, categoryCategoryList, categoryCountryList, categoryImageList,categoryImageSuffixList, categoryOffersList,categoryPaidOffersList);
            lv.setAdapter(displayNonAffiliationShopsAdapter);

            // Reads the category lists so a clicked position matches the row this adapter drew.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    String catName = categoryNameList.get(position);
                    String catContactNumber = categoryNumberList.get(position);
                    String catCountry = categoryCountryList.get(position);
                    String catAddress = categoryAddressList.get(position);
                    String catCategory = categoryCategoryList.get(position);
                    String catImageUrl = categoryImageList.get(position);
                    String catImageSuffixUrl = categoryImageSuffixList.get(position);
                    String catOffers = categoryOffersList.get(position);

                    Intent offersIntent = new Intent(NonAffiliatedShops.this, DisplayNonAffiliationPlace.class);
                    offersIntent.putExtra("placeName", catName);
                    offersIntent.putExtra("phoneNumber", catContactNumber);
                    offersIntent.putExtra("country", catCountry);
                    offersIntent.putExtra("address", catAddress);
                    offersIntent.putExtra("category", catCategory);
                    offersIntent.putExtra("imageUrl", catImageUrl);
                    offersIntent.putExtra("imageSuffixUrl", catImageSuffixUrl);
                    offersIntent.putExtra("cashBack", catOffers);
                    offersIntent.putExtra("number", userNumber);
                    offersIntent.putExtra("walletBalance", wBalance);
                    NonAffiliatedShops.this.startActivity(offersIntent);

                }
            });

        }

}
    /**
     * Posts to the category endpoint and reads the whole reply as text in the background, then on
     * the UI thread parses it into categoryFullList and binds that list to the dialog's grid.
     */
    private  class CategoryTasK extends AsyncTask<String ,Void,String>{

        ProgressDialog categorySearchDialog;
        DisplayCategoryAdapter displayCategoryAdapter;

        protected  void  onPreExecute(){
            categorySearchDialog = new ProgressDialog(context);
            categorySearchDialog.setTitle("Category Searching...");
            categorySearchDialog.setMessage("Searching...");
            categorySearchDialog.setCancelable(false);
            categorySearchDialog.show();

        }

        protected  String  doInBackground(String...arg){
            InputStream is = null;
            String categoryUrl = "https://offers.example/api/main_category_list.php";
		    try{
			             HttpClient httpclient = new DefaultHttpClient();
			             HttpPost httppost = new HttpPost(categoryUrl);
		            	 // The form body is empty: the list is created with capacity 6 but no
		            	 // pairs are added.
		            	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			             HttpResponse response = httpclient.execute(httppost);
			             HttpEntity entity = response.getEntity();
			             is = entity.getContent();
		    }catch(Exception e){
			         // On failure is stays null, so the read below fails too and ends in its own
			         // catch.
			         Log.e("log_tag", "Error in http connection "+e.toString());  
		    }

		    String result = "";
		   try{
			             // Decodes the body as ISO-8859-1 through an 8-character buffer; each line
			             // gets "\n" appended, and the final trim removes the last one.
			             BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			             StringBuilder sb = new StringBuilder();
			             String line = null;
			             while ((line = reader.readLine()) != null) {
				                       sb.append(line + "\n");
				                        System.out.println("response line:"+line);
			             }
			             result = sb.toString();
			             System.out.println("result has been generated otp:"+result);
		     }catch(Exception e){
			             Log.e("log_tag", "Error converting result "+e.toString());
			             // This message is not JSON, so the parse in onPostExecute fails and the
			             // category list keeps its previous contents.
			             result = "Unable to get the response from server";
		     }finally{
			             try{
				                       // is can be null here; the empty catch also covers that
				                       // case.
				                       is.close();
			             }catch(Exception e){}
		     }



            return  result.trim();
        }

        protected  void  onPostExecute(String result){

            if(categorySearchDialog!=null){
                categorySearchDialog.dismiss();
            }

          // Expects an object holding a "main_category" array whose elements each have a
          // "category" string, e.g. {"main_category":[{"category":"Food"},{"category":"Travel"}]}
          // yields [Food, Travel].
          try{
                 JSONObject jsonObj = new JSONObject(result);
                 System.out.println("json got converted");
                 JSONArray locationContent = jsonObj.getJSONArray("main_category");
                 // The clear runs only once the text has parsed and holds the array, so a failed
                 // request leaves the previous categories in place; an error partway through the
                 // loop keeps only the entries added before it.
                 categoryFullList.clear();
                 for (int i = 0; i < locationContent.length();i++){
                     JSONObject jcontent = locationContent.getJSONObject(i);
                     System.out.println("json got array" + i);
                     String categoryList = jcontent.getString("category");

                     categoryFullList.add(categoryList);

                 }

               }catch (Exception e){
               e.printStackTrace();
              }

            System.out.println("category list count" + categoryFullList.size());

                 // Runs even when parsing failed, so the grid then shows whatever categoryFullList
                 // holds, possibly nothing; categoryGrid was assigned by categoryDialogBox before
                 // this task began.
                 displayCategoryAdapter = new DisplayCategoryAdapter(NonAffiliatedShops.this,categoryFullList);
                 categoryGrid.setAdapter(displayCategoryAdapter);


        }


    }
  }
