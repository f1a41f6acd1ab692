/*
 * Creates an upgrade order on the server for a mobile number and amount, then broadcasts either
 * the order id and merchant key or an error message. onHandleIntent stores the reply action and
 * amount in fields, POSTs both values as a form, and passes the body to processResult, which picks
 * one of the two sendResponse overloads. The fields are set at the start of each request and read
 * by sendResponse, so each broadcast goes to the action its caller supplied.
 */
package com.lanlaria.zingclubfreeapp.home.upgrade;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeService extends IntentService {
    private String intentAction;
    private String amount;

    public UpgradeService() {
        super("UpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intentAction = intent.getStringExtra("intentAction");
        amount =  intent.getStringExtra("amount");
        System.out.println(intent.getStringExtra("mobileNumber"));
        System.out.println(intent.getStringExtra("amount"));
        String script = "https://app-service.example/icashcard/upgrade_member.php";
        String urlString = "https://app-service.example/icashcard/upgrade_member.php?" +
                "mobile=" +

                intent.getStringExtra("mobileNumber") +
                "&amount=" + intent.getStringExtra("amount");


        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(script);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    6);
            nameValuePairs.add(new BasicNameValuePair("mobile", intent.getStringExtra("mobileNumber")));


            nameValuePairs.add(new BasicNameValuePair("amount", amount));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);

            System.out.println("json:" + result);

            // The catch order below separates JSON errors from processResult from all other
            // failures.
            processResult(result);


        } catch (JSONException l) {
            // A body that is not valid JSON, or that lacks one of the expected keys, is reported
            // as "Internal server error".
            Log.e("log_tag", "Error in http connection " + l.toString());
            sendResponse(false, "Internal server error");


        } catch (Exception e) {
            // Network and other failures report "unable to connect with server".
            sendResponse(false, "unable to connect with server");

        }
    }

    private void processResult(String result) throws Exception {
        JSONObject jArray = new JSONObject(result);
        // The payload must be nested under a "result" object.
        JSONObject json_data = jArray.getJSONObject("result");

        // Boolean.parseBoolean ignores case, so "true" or "TRUE" succeed, while any other text
        // such as "1" reports "Upgrade failed".
        if (Boolean.parseBoolean(json_data.getString("status")) == true) {
            String orderId = json_data.getString("orderid");
            String merchantKey = json_data.getString("merchantKey");
            sendResponse(true, orderId, merchantKey);
        } else {
            sendResponse(false, "Upgrade failed");
        }


    }


    /**
     * The failure reply carries only flag and errorMsg, which Upgradation shows as a toast.
     */
    private void sendResponse(boolean flag, String errorMsg) {
        Intent intent = new Intent(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("errorMsg", errorMsg);
        sendBroadcast(intent);

    }

    /**
     * The success reply also echoes the request amount, which the caller parses to build the
     * payment hash.
     */
    private void sendResponse(boolean flag, String orderId, String merchantKey) {
        Intent intent = new Intent(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("orderId", orderId);
        intent.putExtra("merchantKey", merchantKey);
        intent.putExtra("amount", amount);
        sendBroadcast(intent);

    }

}
