/*
 * Obtains an order id, merchant key and confirmed amount for loading the wallet through PayU.
 * onHandleIntent posts the mobile number and amount from the intent, and processResult reads the
 * fields nested under the reply's result object. sendValue then broadcasts them on the caller's
 * action, or just a false flag on any failure.
 */
package com.lanlaria.zingclubfreeapp.payu;

import android.app.IntentService;
import android.content.Intent;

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

public class FetchOrderIdForPayUTransaction extends IntentService {

    /**
     * Set from the request. processResult declares its own local amount, so the broadcast on
     * success carries the server's amount, not this one.
     */
    private String amount;
    private String intentAction;

    public FetchOrderIdForPayUTransaction(){

        super("FetchOrderIdForPayUTransaction");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String payUTxnUrl="https://payments.example/icashcard/paywallet_load_gi.php";
        intentAction=intent.getStringExtra("intentAction");
        amount=intent.getStringExtra("amount");
        String phoneNumber=intent.getStringExtra("mobileNumber");

        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(payUTxnUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<>(6);

            nameValuePairs.add(new BasicNameValuePair("user_mobileno", phoneNumber));
            nameValuePairs.add(new BasicNameValuePair("amount", amount));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            processResult(result);
        }

        catch (Exception e) {

            // sendValue adds extras only when the flag is true, so these empty strings never reach
            // the receiver.
            sendValue(false, "", "",amount);
            e.printStackTrace();
        }
    }

    private void processResult(String result) throws Exception{

        System.out.println("response in fetchorderid:" + result);
        // Expects a reply shaped like {"result":{"orderid":...,"merchantKey":...,"amount":...}}; a
        // missing object or key throws and is reported as failure.
        JSONObject resultJSON = new JSONObject(result).getJSONObject("result");
        String orderId =resultJSON.getString("orderid");
        String merchantId=resultJSON.getString("merchantKey");
        String amount=resultJSON.getString("amount");
        sendValue(true, orderId, merchantId,amount);
    }
    private void sendValue(boolean flag, String orderId, String merchantId,String amount) {

        Intent intent = new Intent(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("flag", flag);

        if (flag) {

            // The order id goes out under the key txnId, not orderid.
            intent.putExtra("txnId", orderId);
            intent.putExtra("merchantKey", merchantId);
            intent.putExtra("amount",amount);
        }
        sendBroadcast(intent);

    }
}
