/*
 * Runs as an IntentService that posts a user number, amount, deal id and dealer name as a form to
 * a remote endpoint, reads the JSON reply and broadcasts the outcome. The caller supplies the
 * broadcast action in the start intent, and every reply intent is built from that action.
 * onHandleIntent first registers a receiver for STOP_ACTION so an outside broadcast can stop the
 * service. It then copies the extras into fields and calls executeRequest, which hands the body
 * text to processResponse. processResponse broadcasts one of three results: a transaction id when
 * STATUSCODE is "0", the server's STATUS text for any other code, or a fixed failure message when
 * the request fails, the code is absent or parsing throws.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DealsNearerOTPGenerator extends IntentService {

    /**
     * Action used for every result broadcast, read from the start intent; the caller's receiver
     * must filter on this action and the default category.
     */
    private String DEALS_NEARER_OTP_PROCESS_ACTION;
    /**
     * Set once per service instance, so registerOnStopListners does not register a second receiver
     * when the same instance handles further intents.
     */
    private StopServiceListener stopServiceListener;
    /**
     * Public so the activity can broadcast it to stop this service; the value must match exactly
     * on both sides.
     */
    public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_online.DealsOnlineOTPGenerator.StopServiceListener";

    String userMobNumber;
    String amount;
    String dealsId;
    String offerName;

    public DealsNearerOTPGenerator() {
        super("DealsNearerOTPGenerator");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Registered before the network call so a cancel broadcast sent while the request is
        // running can still reach the service.
        registerOnStopListners();
        SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        sp.getString(getString(R.string.user_session_name), "0");
        // Must be read before executeRequest, because all three reply methods build their intents
        // from this field; a missing extra leaves it null.
        DEALS_NEARER_OTP_PROCESS_ACTION = intent.getStringExtra("DEALS_NEARER_OTP_PROCESS_ACTION");

        userMobNumber = intent.getStringExtra("userNum");
        amount = intent.getStringExtra("amt");
        dealsId = intent.getStringExtra("nearDealId");
        offerName = intent.getStringExtra("nearDealerName");
        executeRequest(userMobNumber, amount, dealsId, offerName);


    }

    /**
     * Works in two phases: the first sends the request and gets the body stream, and a failure
     * there broadcasts the failure message and returns. The second reads the body, and errors in
     * that phase are only logged.
     */
    private void executeRequest(String num, String amnt, String id, String offName) {
        InputStream is = null;

        String mobileRechargeUrl = "https://deals.example/icashcard/buy_near_deals_get_otp.php";
        System.out.println("check deals neaqr you" + amount);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(mobileRechargeUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("user_mobileno", num));
            nameValuePairs.add(new BasicNameValuePair("amount", amnt));
            nameValuePairs.add(new BasicNameValuePair("near_deals_id", id));
            nameValuePairs.add(new BasicNameValuePair("near_deals_name", offName));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
            failureResponse();
            return;
        }
        try {
            // Decodes the body as ISO-8859-1, appending "\n" to each line, so the result text
            // always ends with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            is.close();
            String result = sb.toString();
            System.out.println("result has been generated:" + result);
            // Passes the amount field rather than amnt; both hold the same value because
            // onHandleIntent passes the field in.
            processResponse(result,amount);

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            e.printStackTrace();
        } finally {
            // Closes the stream when reading failed before the earlier close; errors from closing
            // are ignored.
            try { if (is != null) is.close(); } catch (Exception e) { }
        }
    }

    /**
     * Example: {"STATUSCODE":"0","NRBUYDELTXN":"T1","STATUS":"ok"} leads to
     * sendDealOnlineTxn(true,"T1","ok"), while {"STATUSCODE":"2","STATUS":"Invalid"} leads to
     * sendResponse(false,"Invalid").
     */
    private void processResponse(String result, String amount) {
        System.out.println("process Response" + result+ amount);
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("STATUSCODE")) {
                    if (jsonObject.getString("STATUSCODE").equals("0")) {
                        System.out.println("process Response deals online otp generator ");
                        // getString throws when a key is absent; the catch below turns that into
                        // the failure broadcast.
                        String dealsNearerTxId = jsonObject.getString("NRBUYDELTXN");
                        String status = jsonObject.getString("STATUS");
                        sendDealOnlineTxn(true,dealsNearerTxId,status);
                    } else {
                        System.out.println("process Response in deals online else ");
                        String message = jsonObject.getString("STATUS");
                        sendResponse(false,message);
                    }
                } else {
                    System.out.println("process Response has not status code ");
                    failureResponse();
                }

            } catch (Exception e) {
                System.out.println("process Response deals online null in catch");
                failureResponse();
            }
        } else {
            // No broadcast is sent on this path.
            System.out.println("response is null");
        }
    }

    private void sendResponse(boolean flag, String s) {
        Intent intent = new Intent(DEALS_NEARER_OTP_PROCESS_ACTION);
        // The category must match the one added to the receiver's filter, or the broadcast will
        // not be delivered to it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("flag",flag);
        intent.putExtra("response", s);
        sendBroadcast(intent);
    }
    private void sendDealOnlineTxn(boolean flag, String dealsTxnId,String s) {
        System.out.println("send requery in otp generator");
        Intent intent = new Intent(DEALS_NEARER_OTP_PROCESS_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("flag",flag);
        intent.putExtra("txnId",dealsTxnId);
        intent.putExtra("response",s);
        sendBroadcast(intent);
    }

    /**
     * Sends flag false with the same fixed text under both "response" and "noresult".
     */
    private void failureResponse() {
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(DEALS_NEARER_OTP_PROCESS_ACTION);
        sendResultIntent.putExtra("flag", false);
        sendResultIntent.putExtra("response", Result);
        sendResultIntent.putExtra("noresult", Result);
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(sendResultIntent);
    }
    private void registerOnStopListners() {
        if (stopServiceListener != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopServiceListener = new StopServiceListener();
        registerReceiver(stopServiceListener, intentFilter);
    }
    /**
     * The catch absorbs the exception thrown when the receiver is null or was never registered.
     */
    private void unRegisterStopserviceListener(){
        try{
            unregisterReceiver(stopServiceListener);
        }
        catch (Exception ex){

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the IntentService finishes its work or is stopped, removing the stop
        // receiver.
        unRegisterStopserviceListener();
    }
    /**
     * Stops the service with stopSelf when STOP_ACTION arrives; any exception from that call is
     * ignored.
     */
    private class StopServiceListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                stopSelf();
            }
            catch (Exception e){

            }

        }
    }
}
