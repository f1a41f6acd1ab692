/*
 * Looks up the logged-in user's card balance on a worker thread and reports it back by broadcast.
 * onHandleIntent reads the stored mobile number and the caller's reply action, POSTs the number as
 * a form, then passes the body to processJson. Every path ends in a sendBalance call, with "0"
 * reported for any failure.
 */
package com.lanlaria.zingclubfreeapp.home.transferfunds;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FetchWalletAmount extends IntentService {
    /**
     * Reply action taken from the request's "broadcast_string" extra; it must be set before any
     * sendBalance call, which reads it from here.
     */
    private String broadCasteString;

    public FetchWalletAmount() {
        super("FetchWalletAmount");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String result = "unable to fetch";
        SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
        // Falls back to "0" when no session number is stored, and that value is still posted to
        // the server.
        String mobileNumber = sp.getString(getString(R.string.user_session_name), "0");
        broadCasteString = workIntent.getStringExtra("broadcast_string");

        System.out.println("inside FetchWallet amount customerid:" + mobileNumber);

        String fetchWalletAmountUrl = "https://app-service.example/icashcard/check_card_balance.php";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(fetchWalletAmountUrl);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair(
                    "user_mobileno", mobileNumber));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


            HttpResponse response = httpclient.execute(httppost);


            // Only reached on a successful request; a network or encoding failure answers "0" and
            // returns, so processJson never sees the placeholder text.
            result = EntityUtils.toString(response.getEntity());

        } catch (Exception e) {

            sendBalance("0");
            e.printStackTrace();
            return;


        }

        try {

            // Malformed JSON, or a success code without BALANCE, throws here and is answered with
            // "0".
            processJson(result);
        } catch (Exception e) {

            System.out.print("balance is::0");
            sendBalance("0");


            e.printStackTrace();
        }

    }

    private void processJson(String jSon) throws Exception {
        System.out.println("response in fetching wallet balance  is:" + jSon);

        JSONObject json_data = new JSONObject(jSon);
        if (json_data.has("STATUSCODE")) {
            // Only a STATUSCODE of "0" counts as success; any other code, or none at all, reports
            // "0".
            if (json_data.getString("STATUSCODE").equals("0")) {
                String amount = json_data.getString("BALANCE");
                System.out.println("got balance..." + amount);

                sendBalance(amount);

            } else {
                sendBalance("0");


            }
        } else {
            sendBalance("0");

        }


    }

    /**
     * Limits the broadcast to this app's package so only its own receivers get the balance string.
     */
    private void sendBalance(String s) {
        Intent localIntent =
                new Intent(broadCasteString);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setPackage(getPackageName());
        localIntent.putExtra("balance", s);

        sendBroadcast(localIntent);
    }

}
