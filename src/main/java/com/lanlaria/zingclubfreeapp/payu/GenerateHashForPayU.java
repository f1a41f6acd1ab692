/*
 * Each intent is one hash request on the IntentService worker. onHandleIntent stores the reply
 * action and amount in fields, posts the form and passes the reply text to processResult, which
 * parses it and calls sendResponse with either the merged fields or an error text. Both fields are
 * set before any request, so sendResponse can use them from every path, including the catch
 * blocks.
 */
package com.lanlaria.zingclubfreeapp.payu;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/*
 * called from PayUPayment and Upgradation
 * posts the payment fields and the amount to the hash url, merges the
 * hashes of the reply into the fields and sends them back for PayU
 * */
public class GenerateHashForPayU extends IntentService {

    private String intentAction;
    private double amount;

    public GenerateHashForPayU() {
        super("GenerateHashForPayU");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        intentAction = intent.getStringExtra("intentAction");
        // A missing "amount" extra gives 0.0, which is then posted and echoed back as is.
        amount = intent.getDoubleExtra("amount", 0.0);
        HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra("hashMap");
        String generateHashUrl = intent.getStringExtra("generateHashUrl");

        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(generateHashUrl);
            // The capacity is the number of fields plus the one "amount" pair added after the
            // loop.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size() + 1);

            for (Map.Entry<String, String> param : params.entrySet()) {

                nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            // The amount is sent through String.valueOf(double), so 250 goes out as "250.0".
            nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(amount)));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            System.out.println("hash response is:" + result);
            processResult(result, params);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // This catch has to come before the generic one, because JSONException is an
            // Exception. It covers replies that are not JSON, or that lack STATUSCODE or HASHES.
            sendResponse(false, null, "Internal server error");
        }
        catch (Exception e) {
            e.printStackTrace();
            sendResponse(false, null, "Unable to connect with server");
        }
    }

    private void processResult(String result, HashMap<String, String> params) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);

        // STATUSCODE must be the string "0"; getString throws JSONException when the key is
        // absent.
        if (jsonObject.getString("STATUSCODE").equals("0")) {

            JSONObject hashes = jsonObject.getJSONObject("HASHES");
            Iterator<String> keys = hashes.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                // A hash whose key matches an existing field replaces that field's value in the
                // same map that goes back to the caller.
                params.put(key, hashes.getString(key));
            }
            sendResponse(true, params, "success");
        }
        else {

            // The server's STATUS text is used when present, otherwise the fixed message.
            sendResponse(false, null, jsonObject.optString("STATUS", "Unable to generate hash"));
        }
    }

    private void sendResponse(boolean flag, HashMap<String, String> params, String response) {

        Intent intent = new Intent(intentAction);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("flag", flag);
        intent.putExtra("amount", amount);
        intent.putExtra("response", response);

        // Only a success carries "params"; a failure sends just the flag, the amount and the text.
        if (flag) {

            intent.putExtra("params", params);
        }
        sendBroadcast(intent);
    }
}
