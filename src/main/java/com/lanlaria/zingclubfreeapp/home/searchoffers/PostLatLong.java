/*
 * Posts a latitude, longitude and mobile number as a form to a fixed offers endpoint and reads the
 * whole reply. It parses the reply's "venues" array and sends one broadcast per venue, limited to
 * this app's package, on the action named by the caller's "post_action" extra. The fields result
 * and post_action carry state from onHandleIntent into fetchData, so each handled intent
 * overwrites them first. A STOP_SERVICE receiver is registered on the first handled intent and
 * calls stopSelf. onDestroy unregisters that receiver.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class PostLatLong extends IntentService {
    Context context = this;
    /**
     * Action that a broadcast must carry to stop this service through StopServiceReceiver.
     */
    public static final String STOP_SERVICE = "com.lanlaria.zingclubfreeapp.home.searchoffers.PostLatLong.StopServiceReceiver";
    private StopServiceReceiver stopServiceListner;
    private String result;
    private String post_action;

    public PostLatLong() {
        super("PostLatLong");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The same service instance can handle several intents one after another, and the null
        // check keeps it from registering a second receiver.
        if (stopServiceListner == null) {
            registerStopServiceListners();
        }
        // Missing coordinate extras default to 0, so they are posted as "0.0".
        double lattitude = intent.getDoubleExtra("latti", 0);
        double longitude = intent.getDoubleExtra("longi", 0);
        String mobileNumber = intent.getStringExtra("userNumber");
        post_action = intent.getStringExtra("post_action");
        String currentLattitude = String.valueOf(lattitude);
        String currentLongitude = String.valueOf(longitude);
        result = null;
        String url = "https://offers-api.example/icashcard/outlet_list_for_city_wallet.php";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("latitude", currentLattitude));
            nameValuePairs.add(new BasicNameValuePair("longitude", currentLongitude));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobileNumber));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // This call blocks until the server replies; it runs on the IntentService worker
            // thread, not the main thread.
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            {
                InputStream is = entity.getContent();
                try {
                    // The reply is decoded as ISO-8859-1, and a "\n" is appended after each line,
                    // so result always ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        System.out.println("response line:" + line);
                    }
                    is.close();
                    result = sb.toString();
                    System.out.println("calling registration method result" + result);
                    fetchData();

                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                    // This text is not JSON, so fetchData's JSONObject constructor throws on it;
                    // the error is printed and no broadcast is sent.
                    result = "Unable to get the response from server";
                    fetchData();
                } finally {
                    // The stream may already be closed here; any error from closing it again is
                    // ignored.
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each venue is read with getString, which throws when a key is absent, and that ends the
     * loop. For example, if three venues arrive and the second lacks "terminal_id", only the first
     * is broadcast.
     */
    private void fetchData() {

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
            System.out.println("json got converted");
            JSONArray locationContent = jsonObj.getJSONArray("venues");
            for (int i = 0; i < locationContent.length(); i++) {

                JSONObject jcontent = locationContent.getJSONObject(i);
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
                String freeMemberCashBack = jcontent.getString("offer_free_member_discount");
                String paidMemberCashBack = jcontent.getString("offer_paid_member_discount");
                String payTypeCard = jcontent.getString("pay_type_card");
                String payTypeWallet = jcontent.getString("pay_type_wallet");
                String merchantId = jcontent.getString("merchant_id");
                String termianlId = jcontent.getString("terminal_id");
                String mainCateg = jcontent.getString("main_category");
                System.out.println("locationContent length" + locationContent.length() + i);

                // The receiving filter must include CATEGORY_DEFAULT, because every category on a
                // broadcast must appear in the filter for it to match.
                Intent sendResultIntent = new Intent(post_action);
                sendResultIntent.setPackage(getPackageName());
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
                sendResultIntent.putExtra("freeMemberOffer", freeMemberCashBack);
                sendResultIntent.putExtra("paidMemberOffer", paidMemberCashBack);
                sendResultIntent.putExtra("payCard", payTypeCard);
                sendResultIntent.putExtra("payWallet", payTypeWallet);
                sendResultIntent.putExtra("merchantId", merchantId);
                sendResultIntent.putExtra("terminalId", termianlId);
                sendResultIntent.putExtra("main_category", mainCateg);
                sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(sendResultIntent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerStopServiceListners() {
        IntentFilter intentFilter = new IntentFilter(STOP_SERVICE);
        // to get default category used
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopServiceListner = new StopServiceReceiver();
        registerReceiver(stopServiceListner, intentFilter);
    }

    /**
     * Runs on the main thread. stopSelf leads to onDestroy, which unregisters this receiver, and
     * any exception from stopSelf is ignored.
     */
    private class StopServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                stopSelf();
            } catch (Exception e) {
            }

        }
    }

    /**
     * If no intent was ever handled, stopServiceListner is still null and unregistering throws;
     * the catch ignores that.
     */
    private void unRegisterStopService() {
        try {
            unregisterReceiver(stopServiceListner);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterStopService();

    }

}
