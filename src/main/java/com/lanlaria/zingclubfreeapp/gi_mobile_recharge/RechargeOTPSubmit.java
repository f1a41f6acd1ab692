/*
 * Submits the user's one-time password to complete a recharge. onHandleIntent copies the extras
 * (amount, numbers, operator, transaction id, OTP, IP address, postpaid flag, service type) into
 * fields, executeRequest posts them as nine form fields and reads the body, and processResponse
 * parses it as JSON. Outcomes are broadcast within this app's package using the action from the
 * "OTP_SUBMIT_ACTION" extra: sendRequery when STATUSCODE is "0", otherwise sendReTransaction with
 * flag false, which also reports local read and parse errors with status code "1". A stop receiver
 * registered on the first intent and removed in onDestroy lets a STOP_ACTION broadcast end the
 * service.
 */
package com.lanlaria.zingclubfreeapp.gi_mobile_recharge;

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
import org.json.JSONObject;

public class RechargeOTPSubmit extends IntentService
{



    /**
     * Broadcasting this action with CATEGORY_DEFAULT makes StopServiceListener stop this service.
     */
    public static final String STOP_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPSubmit.StopServiceListener";

    /**
     * Null until the first intent; the null check in registerOnStopListners uses it so
     * registration happens once per instance.
     */
    private StopServiceListener stopServiceListener;

    /**
     * Every broadcast helper builds its intent from this action, so it must be set before
     * executeRequest runs.
     */
    private String OTP_SUBMIT_ACTION;
    /**
     * Per-request values copied from the extras; each intent overwrites them, and intents are
     * handled one after another.
     */
    String amount,  mobileNum,mobileOperator;
String txnId,submitOtp,ipAddress,recMobileNumber;

    public RechargeOTPSubmit() {
        super("RechargeOTPSubmit");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking post in executeRequest is allowed
     * here.
     */
    @Override
    protected void onHandleIntent(Intent intnet) {

        // Registered before the network call so a stop broadcast can be received while the request
        // runs.
        registerOnStopListners();
        OTP_SUBMIT_ACTION=intnet.getStringExtra("OTP_SUBMIT_ACTION");

        amount = intnet.getStringExtra("amount");
        mobileNum = intnet.getStringExtra("mobileNumber");
        mobileOperator=intnet.getStringExtra("mobileOperator");

        txnId=intnet.getStringExtra("txId");
        submitOtp=intnet.getStringExtra("otp");
        ipAddress=intnet.getStringExtra("ipAddress");
        recMobileNumber= intnet.getStringExtra("rechargeMobileNumber");
        // The "is_postpaid" extra is held under the name prepaid and sent unchanged as
        // is_postpaid.
        String prepaid=intnet.getStringExtra("is_postpaid");
        String serviceType=intnet.getStringExtra("service_type");
        executeRequest(mobileNum, amount, mobileOperator, txnId, submitOtp, ipAddress, recMobileNumber,prepaid,serviceType);

    }


    /**
     * Maps the arguments to the server's form keys, for example txIdReceived to rec_mer_txn_id and
     * recMobileNumber to rec_mobileno, posts them, and passes the text body to processResponse. A
     * connection failure does not return early: is stays null, the reader constructor then throws,
     * and the catch broadcasts "Please try after some time" with status code "1".
     */
    private void executeRequest(String mobNum, String amount, String mobOperator, String txIdReceived, String otpNum, String iPAddress, String recMobileNumber,String prepaid,String serviceType) {
        String mobileRechargeUrl = "https://payments.example/icashcard/transaction_otp.php";
        InputStream is = null;
        // Declared outside the try so that finally can shut down its connection manager.
        HttpClient httpclient = null;
        System.out.println("check mobile recharge" + mobNum + amount + mobOperator);

        try {
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(mobileRechargeUrl);
            // The capacity of 6 is only a hint; nine pairs are added and the list grows.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobNum));
            nameValuePairs.add(new BasicNameValuePair("rec_mer_txn_id", txIdReceived));
            nameValuePairs.add(new BasicNameValuePair("amount", amount));
            nameValuePairs.add(new BasicNameValuePair("service_provider", mobOperator));
            nameValuePairs.add(new BasicNameValuePair("ip_address", iPAddress));
            nameValuePairs.add(new BasicNameValuePair("otp",otpNum));
            nameValuePairs.add(new BasicNameValuePair("rec_mobileno",recMobileNumber));
            nameValuePairs.add(new BasicNameValuePair("is_postpaid",prepaid));
            nameValuePairs.add(new BasicNameValuePair("service_type",serviceType));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = null;
        try {
            // ISO-8859-1 maps each byte to one char, so decoding cannot fail on unexpected bytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                // Each line keeps a trailing newline; JSONObject ignores that trailing whitespace.
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            is.close();
            result = sb.toString();

            System.out.println("result has been generated:" + result);

            processResponse(result, mobNum, amount, mobOperator);
        } catch (Exception e) {
            // Any failure reading the body ends here with the same text and code "1" that a parse
            // error gets, so receivers handle both alike.
            Log.e("log_tag", "Error converting result " + e.toString());
            result="Please try after some time";
            e.printStackTrace();
            sendReTransaction(false, "1",result);
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            // Shutting down the connection manager releases the client's connections whether
            // reading succeeded or failed.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
    }


    /**
     * STATUSCODE "0" sends success with STATUS and responseStatus; any other code sends failure
     * carrying responseStatus if present, else STATUS, along with that code. For example
     * {"STATUSCODE":"3","STATUS":"Invalid OTP"} yields flag=false, statuscode=3, status="Invalid
     * OTP".
     */
    private void processResponse(String result, String number, String amount, String operator) {
        System.out.println("process Response" + result + number + amount + operator);
        if (result != null) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj.has("STATUSCODE")) {
                    String statusCode = jObj.getString("STATUSCODE");

                    if (statusCode.equals("0")) {
                        System.out.println("process Response after otp submit");

                        String statusResponse = jObj.getString("STATUS");
                        // responseStatus must be present on success; if it is missing, getString
                        // throws and the catch sends the code "1" failure instead.
                        String responseStatus=jObj.getString("responseStatus");
                        sendRequery(true, statusResponse,responseStatus,statusCode);
                    } else {
                          String result2;
                        // Prefers responseStatus because it may carry a more specific message than
                        // STATUS.
                        if(jObj.has("responseStatus"))
                        {
                            result2 = jObj.getString("responseStatus");

                        }else{
                            result2 = jObj.getString("STATUS");

                        }
                        sendReTransaction(false, statusCode,result2);
                    }
                } else {
                    // A body without STATUSCODE is treated as a failure and reported with code
                    // "1".
                    System.out.println("process Response has not status code ");
                    // If STATUS is missing too, this throws into the catch below.
                    String result2 = jObj.getString("STATUS");
                    sendReTransaction(false, "1",result2);
                }
            } catch (Exception e) {
                // Reached for invalid JSON and for any missing key.
                System.out.println("process Response null in catch after otp submit");
                String result2="Please try after some time";
                sendReTransaction(false, "1",result2);
            }
        } else {
            System.out.println("response is null");

        }


    }

    /**
     * for  sending fail status
     */

    private void sendReTransaction(boolean status, String statusCode, String result) {
        // Failure replies put the message under "status" and the code under "statuscode", the same
        // keys a success reply uses, so a receiver can read both the same way.
        Intent sendResultIntent = new Intent(OTP_SUBMIT_ACTION);
        sendResultIntent.setPackage(getPackageName());
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.putExtra("flag", status);
        sendResultIntent.putExtra("status", result);
        sendResultIntent.putExtra("statuscode",statusCode);
        sendBroadcast(sendResultIntent);
    }

    /**
     * for  sending success status
     */

    private void sendRequery(boolean status, String result,String responseStatus,String statusCode) {

        System.out.println("send requery c in recharge otp submit"+status+result);
        // A success reply adds "responseStatus" to the keys a failure reply uses; statuscode here
        // is always "0".
        Intent sendResultIntent = new Intent(OTP_SUBMIT_ACTION);
        sendResultIntent.setPackage(getPackageName());
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.putExtra("flag", status);
        sendResultIntent.putExtra("status", result);
        sendResultIntent.putExtra("responseStatus",responseStatus);
        sendResultIntent.putExtra("statuscode",statusCode);
        sendBroadcast(sendResultIntent);

    }


    //sending a generic failure message

    private void failureResponse() {
        // This reply carries only the "noresult" text, with no flag, status or statuscode extras.
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(OTP_SUBMIT_ACTION);
        sendResultIntent.setPackage(getPackageName());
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
            // unregisterReceiver throws when the receiver was never registered, so the exception
            // is swallowed.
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
