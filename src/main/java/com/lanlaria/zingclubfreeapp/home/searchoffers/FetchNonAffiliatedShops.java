/*
 * Fetches a list of shops near a location from a web service and passes them on as broadcasts.
 * onHandleIntent reads the coordinates, mobile number and a reply action from the starting intent,
 * posts them as a form and reads the whole reply into result. It then hands off to fetchData,
 * which parses a "venues" JSON array and sends one broadcast per shop. Both methods share result
 * and the reply action as fields, so these must be set before fetchData or noResultResponse runs.
 * A failure or an empty list ends in a "noresult" broadcast on the same action.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchNonAffiliatedShops extends IntentService {
    /**
     * Reply action taken from each intent. Every broadcast this service sends uses it, so it is
     * set early in onHandleIntent, before any reply can go out.
     */
    private String post_non_affiliation_action;
    /**
     * Raw reply text, reset to null for each request and read by fetchData. On a read error it
     * holds a message instead, which is not parsed.
     */
    private String result;
    Context context = this;

    public FetchNonAffiliatedShops() {
        super("FetchNonAffiliatedShops");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Missing coordinates default to 0, which is sent as the string "0.0". A latitude of 12.5,
        // for example, is sent as "12.5".
        double lattitude = intent.getDoubleExtra("latti", 0);
        double longitude = intent.getDoubleExtra("longi", 0);
        String mobileNumber = intent.getStringExtra("userNumber");
        post_non_affiliation_action = intent.getStringExtra("post_non_affiliation_action");
        String currentLattitude = String.valueOf(lattitude);
        String currentLongitude = String.valueOf(longitude);
        result = null;
        String url = "https://api.example/icashcard/outlet_list_for_city_card.php";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            // The capacity of 6 is only a sizing hint; three fields are sent.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("latitude",
                    currentLattitude));
            nameValuePairs.add(new BasicNameValuePair("longitude",
                    currentLongitude));
            nameValuePairs.add(new BasicNameValuePair("mobile",
                    mobileNumber));

            // Encodes the pairs as a form-urlencoded POST body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();


            try {
                // Reads the body as ISO-8859-1 with an 8-character buffer. Each line gets a
                // newline back, and the JSON parser ignores that whitespace between tokens.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");

                    System.out.println("response line:" + line);
                }
                is.close();
                result = sb.toString();
                System.out.println("calling registration method result" + result);
                // Parse errors are caught inside fetchData, which sends its own "noresult"
                // broadcast.
                fetchData();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                result = "Unable to get the response from server";
                noResultResponse();

            } finally {
                // The success path may already have closed the stream, so a failure on this second
                // close is ignored and the connection manager is still shut down.
                try {
                    is.close();
                } catch (Exception ignored) {
                }
                httpclient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            // Failures while building or executing the request end here and send the same
            // "noresult" broadcast, so receivers stop waiting.
            e.printStackTrace();
            noResultResponse();
        }
    }

    private void fetchData() {
        try {
            JSONObject jsonObj = new JSONObject(result);
            System.out.println("json got converted");
            JSONArray locationContent = jsonObj.getJSONArray("venues");

            // An empty array is treated as no result, the same as a parse failure.
            if (locationContent.length() > 0) {
                for (int i = 0; i < locationContent.length(); i++) {
                    JSONObject jcontent = locationContent.getJSONObject(i);

                    // Every key must be present, because getString throws on a missing one. That
                    // jumps to the catch after earlier shops were already broadcast. If the third
                    // venue lacks "address", for example, receivers get two shop broadcasts
                    // followed by a noresult.
                    String id = jcontent.getString("id");
                    String name = jcontent.getString("name");
                    String contactNumber = jcontent.getString("contact_no");
                    String lattitude = jcontent.getString("location_lat");
                    String longitude = jcontent.getString("location_lng");
                    String country = jcontent.getString("country");
                    String address = jcontent.getString("address");
                    String category = jcontent.getString("categories_name");
                    String imagePrefix = jcontent.getString("img_url_prefix");
                    String imagesuffix = jcontent.getString("img_url_suffix");
                    String freeCashBack = jcontent.getString("offer_free_member_discount");
                    String paidCashBack = jcontent.getString("offer_paid_member_discount");
                    String mainCateg = jcontent.getString("main_category");


                    System.out.println("locationContent length" + locationContent.length() + i);

                    // one broadcast per shop
                    Intent sendResultIntent = new Intent(post_non_affiliation_action);
                    sendResultIntent.putExtra("_id", id);
                    sendResultIntent.putExtra("name", name);
                    sendResultIntent.putExtra("contnumber", contactNumber);
                    sendResultIntent.putExtra("locationlatti", lattitude);
                    sendResultIntent.putExtra("locationlongi", longitude);
                    sendResultIntent.putExtra("country", country);
                    sendResultIntent.putExtra("address", address);
                    sendResultIntent.putExtra("category", category);
                    sendResultIntent.putExtra("imageurl", imagePrefix);
                    sendResultIntent.putExtra("imageSuffixUrl", imagesuffix);
                    sendResultIntent.putExtra("offer", freeCashBack);
                    sendResultIntent.putExtra("paidOffer", paidCashBack);
                    sendResultIntent.putExtra("mainCategory", mainCateg);
                    // Every category on a broadcast must appear in a receiver's filter, so
                    // receivers must declare the default category alongside the action.
                    sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(sendResultIntent);


                }
            } else {
                noResultResponse();

            }
        } catch (Exception e) {
            e.printStackTrace();
            noResultResponse();
        }
    }

    // The one reply for a failed request, an unreadable reply and an empty venue list.
    private void noResultResponse() {
        // Carries only the noresult extra, so receivers can tell it apart from a shop broadcast by
        // that extra's presence. It uses the same action and category as shop broadcasts.
        Intent sendResultIntent = new Intent(post_non_affiliation_action);
        sendResultIntent.putExtra("noresult", "Affiliated shops are yet to be added");
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(sendResultIntent);
    }
}
