/*
 * Requests a one-time password for a recharge by posting the amount and the registered mobile
 * number as a form to a payment endpoint, on the IntentService worker thread. onHandleIntent
 * copies the extras into fields, executeRequest sends the request and reads the body as text, and
 * processResponse parses that text as JSON and picks a broadcast. Replies, when any are sent, are
 * broadcasts limited to this app's package, and their action comes from the incoming
 * "intentAction" extra, so that field must be set before any reply goes out. A receiver registered
 * on the first intent lets another component end the service by broadcasting STOP_ACTION, and
 * onDestroy unregisters it.
 */
package com.lanlaria.zingclubfreeapp.gi_mobile_recharge;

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

public class RechargeOTPGenerator extends IntentService {


    /**
     * A sender broadcasts this action with CATEGORY_DEFAULT to make StopServiceListener call
     * stopSelf.
     */
    public static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator.StopServiceListener";

    /**
     * Null until the first intent is handled; the null check in registerOnStopListners uses it so
     * the receiver is registered once per service instance.
     */
    private StopServiceListener stopServiceListener;

    /**
     * Every reply is built from this action, so it must be assigned before executeRequest can
     * broadcast anything.
     */
    private String intentAction;


    String amount, registeredMobileNumber;

    /**
     * IntentService needs a no-argument constructor; the string names its worker thread.
     */
    public RechargeOTPGenerator() {
        super("RechargeOTPGenerator");
    }

    /**
     * Runs on the worker thread one intent at a time, so the blocking HTTP call below does not
     * hold up the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intnet) {

        // Registered before the network call so that a stop broadcast can arrive while the request
        // is still in flight.
        registerOnStopListners();
        SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
        sp.getString((getString(R.string.user_session_name)), "0");

        intentAction = intnet.getStringExtra("intentAction");
        amount = intnet.getStringExtra("amount");
        registeredMobileNumber = intnet.getStringExtra("regMobileNumber");

        executeRequest(amount, registeredMobileNumber);

    }


    /**
     * Posts two form pairs, amount and user_mobileno, then reads the whole response into one
     * string for processResponse. A failure while connecting or opening the entity broadcasts the
     * generic failure and returns before anything is read.
     */
    private void executeRequest(String amount, String registeredNumber) {
        String mobileRechargeUrl = "https://payments.example/icashcard/get_transaction_otp.php";
        InputStream is = null;
        System.out.println("check mobile recharge" + amount);

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(mobileRechargeUrl);
            // The capacity of 6 is only a sizing hint; two pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("amount", amount));
            nameValuePairs.add(new BasicNameValuePair("user_mobileno", registeredNumber));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            e.printStackTrace();
            failureResponse();
            return;
        }
        try {
            // ISO-8859-1 maps each byte to one char, so any byte sequence decodes without error.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Each line keeps a trailing newline, so a one-line body becomes "{...}\n", which
            // JSONObject still accepts.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            is.close();
            String result = sb.toString();

            System.out.println("result has been generated:" + result);

            processResponse(result, amount);
        } catch (Exception e) {
            // A read or parse failure that reaches here is only logged, so no reply is broadcast
            // for it.
            Log.e("log_tag", "Error converting result " + e.toString());
            e.printStackTrace();
        } finally {
            // Closing a second time after the explicit close is harmless, and any exception from
            // close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * STATUSCODE "0" sends a requery with flag true and the RECMERTXN id, "2" sends the same
     * extras with flag false, and any other code sends only the STATUS text with flag false. For
     * example {"STATUSCODE":"2","RECMERTXN":"T1","STATUS":"pending"} gives flag=false,
     * requeryTxId=T1, response=pending.
     */
    private void processResponse(String result, String amount) {
        System.out.println("process Response" + result + amount);
        if (result != null) {
            try {
                JSONObject jObj = new JSONObject(result);
                // A body without STATUSCODE sends no broadcast.
                if (jObj.has("STATUSCODE")) {
                    String statusCode = jObj.getString("STATUSCODE");

                    if (statusCode.equals("0"))
                    {
                        System.out.println("process Response otp generator ");
                        // getString throws when a key is missing, which falls to the catch and the
                        // generic failure reply.
                        String txnID = jObj.getString("RECMERTXN");
                        String txnStatus = jObj.getString("STATUS");
                        sendRequery(true, txnID, txnStatus, amount);

                    } else if (jObj.getString("STATUSCODE").equals("2")) {
                        System.out.println("process Response 2 ");

                        String txnID = jObj.getString("RECMERTXN");
                        String txnStatus = jObj.getString("STATUS");
                        sendRequery(false, txnID, txnStatus, amount);
                    } else {
                        System.out.println("process Response else ");
                        String status = jObj.getString("STATUS");
                        sendResponse(false, status);
                    }
                } else {
                    System.out.println("process Response has not status code ");
                }
            } catch (Exception e) {

                // Reached for malformed JSON and for missing keys alike.
                System.out.println("process Response null in catch");
                failureResponse();
            }
        } else {
            System.out.println("response is null");

        }


    }


    /**
     * for  sending a status message without a transaction id
     */

    private void sendResponse(boolean status, String result) {
        // setPackage keeps delivery inside this app, and because the intent carries
        // CATEGORY_DEFAULT, a receiver's filter must list that category to match.
        Intent sendResultIntent = new Intent(intentAction);
        sendResultIntent.setPackage(getPackageName());
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.putExtra("flag", status);
        sendResultIntent.putExtra("response", result);
        sendBroadcast(sendResultIntent);
    }

    /**
     * Carries the transaction id and amount so the receiver can go on with that transaction; flag
     * is true for code "0" and false for "2".
     */
    private void sendRequery(boolean status, String txnId, String txnStatus, String amount) {
        System.out.println("send requery in otp generator");
        Intent sendResultIntent = new Intent(intentAction);
        sendResultIntent.setPackage(getPackageName());
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.putExtra("flag", status);
        sendResultIntent.putExtra("requeryTxId", txnId);
        sendResultIntent.putExtra("response", txnStatus);
        sendResultIntent.putExtra("amount", amount);

        sendBroadcast(sendResultIntent);

    }


    //sending a generic failure message

    private void failureResponse() {
        // The same text goes under both "response" and "noresult", so a receiver reading either
        // key sees it.
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(intentAction);
        sendResultIntent.setPackage(getPackageName());
        sendResultIntent.putExtra("flag", false);
        sendResultIntent.putExtra("response", Result);
        sendResultIntent.putExtra("noresult", Result);
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(sendResultIntent);
    }


    //register stop listener

    private void registerOnStopListners() {
        // Later intents reuse the receiver registered by the first.
        if (stopServiceListener != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopServiceListener = new StopServiceListener();
        registerReceiver(stopServiceListener, intentFilter);
    }


    //to remove stoplistener receiver
    private void unRegisterStopserviceListener() {
        try {
            // unregisterReceiver throws when the receiver was never registered, for example if no
            // intent was handled, so the exception is swallowed.
            unregisterReceiver(stopServiceListener);

        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterStopserviceListener();

    }


    /**
     * Stops the service when the stop action is broadcast
     */
    private class StopServiceListener extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // stopSelf asks the system to destroy the service, which leads to onDestroy and
                // the unregistering of this receiver.
                stopSelf();
            } catch (Exception e) {

            }
        }
    }


}
