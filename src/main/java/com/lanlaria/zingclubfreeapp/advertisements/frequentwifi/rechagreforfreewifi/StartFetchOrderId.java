/*
 * Sends a mobile number and amount, taken from the Intent extras, to a server as a GET query on
 * the service's worker thread, then broadcasts the trimmed response body back to the caller.
 * onHandleIntent stores the caller's "intent_action" extra in a field, and sendBackResult uses it
 * as the broadcast action, so the reply reaches whoever asked. restartService reads the same field
 * to queue another run with the same extras.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartFetchOrderId extends IntentService {

    /**
     * Set at the start of each onHandleIntent call; sendBackResult and restartService read it, so
     * they give a null action if they run before it is set.
     */
    private String intentAction;

    public StartFetchOrderId() {
        super("StartFetchOrderId");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String number = intent.getStringExtra("number");
        String amount = intent.getStringExtra("amount");
        intentAction = intent.getStringExtra("intent_action");

        System.out.println("inside startFetchId:"+"number:"+number+",amount:"+amount);

        InputStream is = null;
        // Both extras are appended as they are, so a missing extra puts the literal text null into
        // the query.
        String fundsTransferUrl = "https://api.example/mobile_app/wifi_recharge.php?mobile="+number+"&amount="+amount;
        try {
            HttpClient  httpclient = new DefaultHttpClient();
            HttpGet httppost = new HttpGet(fundsTransferUrl);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            // On any failure here, is stays null. The read below then throws NullPointerException,
            // and the caller receives "false".
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
        //convert response to string
        try {
            // The body is decoded as ISO-8859-1 and rejoined line by line with newlines, then
            // trimmed, so "OK\n" is sent as "OK".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            is.close();
            String result = sb.toString().trim();
            sendBackResult(result);
        } catch (IOException | NullPointerException e) {
            // An I/O error or a missing stream sends "false". Any other exception sends the fixed
            // message below instead.
            sendBackResult("false");
        } catch (Exception e) {
            e.printStackTrace();
            String result = "Unable to get the response from server";
            sendBackResult(result);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * setPackage limits delivery to receivers in this app registered for intentAction. They read
     * the body from the "result" extra.
     */
    private void sendBackResult(String result){
        Intent sendBackResult = new Intent(intentAction);
        sendBackResult.putExtra("result", result);
        sendBackResult.addCategory(Intent.CATEGORY_DEFAULT);
        sendBackResult.setPackage(getPackageName());
        sendBroadcast(sendBackResult);
    }

    private void restartService(String number,String amount){
        // Re-sends the same three extras the service expects, so the new run repeats the request
        // with the current action.
        Intent startReceivingOrderId = new Intent(this, StartFetchOrderId.class);
        startReceivingOrderId.putExtra("number",number);
        startReceivingOrderId.putExtra("amount",amount);
        startReceivingOrderId.putExtra("intent_action",intentAction);
        startService(startReceivingOrderId);
    }
}
