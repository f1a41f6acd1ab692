/*
 * Sends a recharge's final status to the server and relays the server's answer by broadcast.
 * onHandleIntent reads the reply action from "RECHARGE_ACTION" along with the status, response
 * status, system reference, amount and mobile extras. executeRequest posts these as a form, reads
 * the body and passes it to processResponse. processResponse broadcasts STATUS with flag true when
 * STATUSCODE is "0" and flag false for any other code. It sends a generic failure when the code is
 * missing or the JSON cannot be read. Broadcasts stay in this package, and a STOP_ACTION broadcast
 * stops the service while the receiver is registered.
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

public class RechargeAction extends IntentService {

    /**
     * Set per intent; every send method builds its intent from it, so it stays null until
     * onHandleIntent runs.
     */
    private String RECHARGE_ACTION;
    String amount,mobileNum,systemReference,responseStatus;
    public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeAction.StopServiceListener";
    private StopServiceListener stopServiceListener;
    String finalStatus;

    public RechargeAction() {
        super("RechargeAction");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The null guard in registerOnStopListners keeps this to one receiver per service
        // lifetime.
        registerOnStopListners();
        SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name),Context.MODE_PRIVATE);
        sp.getString(getString(R.string.user_session_name), "0");
        RECHARGE_ACTION = intent.getStringExtra("RECHARGE_ACTION");
        finalStatus = intent.getStringExtra("status");
        responseStatus = intent.getStringExtra("resStatus");
        systemReference = intent.getStringExtra("sysRef");
        amount = intent.getStringExtra("amt");
        mobileNum = intent.getStringExtra("mobile");
        // executeRequest posts its parameters; only its debug print reads the amount field.
        executeRequest(finalStatus,responseStatus,systemReference,mobileNum,amount);
    }

    private void executeRequest(String finalStat,String respStatus,String sysRef,String mobile,String amt) {
        InputStream is = null;
        String result=null;
        String mobileRechargeUrl="https://recharge.example/api/mobile_recharge_succ.php";
        System.out.println("check mobile recharge in recharge action"+ amount);
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(mobileRechargeUrl);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            // Form keys follow the server's spelling, including "system_referance"; changing them
            // changes what the server receives.
            nameValuePairs.add(new BasicNameValuePair("status",finalStat));
            nameValuePairs.add(new BasicNameValuePair("response_status",respStatus));
            nameValuePairs.add(new BasicNameValuePair("system_referance",sysRef));
            nameValuePairs.add(new BasicNameValuePair("mobile",mobile));
            nameValuePairs.add(new BasicNameValuePair("amount",amt));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            e.printStackTrace();
            // A connection or encoding error sends the generic failure and returns, so reading
            // starts only with a stream.
            failureResponse();
            return;
           }
        try{
            // Bytes are decoded as ISO-8859-1, one char per byte, and each line is re-joined with
            // "\n" before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            // Closed here on the normal path; the finally block closes again for the case where
            // reading throws.
            is.close();
            result = sb.toString();
            System.out.println("result has been generated:" + result);
            processResponse(result);

        }
        catch(Exception e)
        {
            // A read error is only logged; no broadcast is sent, so the caller gets no reply on
            // this path.
            Log.e("log_tag", "Error converting result "+e.toString());
            e.printStackTrace();
        }
        finally
        {
            try { if (is != null) is.close(); } catch (Exception ignored) {}
        }


    }

    private void processResponse(String result) {
        System.out.println("process Response in recharge action"+ result);
        if (result!=null) {

                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without STATUSCODE leads to the generic failure broadcast.
                    if (jsonObject.has("STATUSCODE")) {
                        // For example {"STATUSCODE":"0","STATUS":"done"} broadcasts flag true with
                        // response "done".
                        if (jsonObject.getString("STATUSCODE").equals("0")) {
                            System.out.println("process Response 0 in recharge action");
                            String message = jsonObject.getString("STATUS");
                            System.out.println("process Response status in recharge action test"+message);
                            sendResponse(true, message);
                        }
                        else {
                            System.out.println("process Response else in recharge action");
                            // Other codes still read STATUS, so a reply lacking it throws into the
                            // catch and becomes the generic failure.
                            String message = jsonObject.getString("STATUS");
                            sendResponse(false, message);
                        }
                    }
                    else{
                        System.out.println("process Response has not status code in recharge action ");
                        failureResponse();
                    }
                } catch (Exception e) {
                    // Also reached when the body is not valid JSON.
                    e.printStackTrace();
                    System.out.println("process Response null in catch in recharge action");
                    failureResponse();
                }

        }else{
            System.out.println("response is null");
        }

    }
    /**
     * Single-result reply: flag plus message under "response".
     */
    private void sendResponse(boolean flag,String result) {
        System.out.println("respose in recharge action"+result);
        Intent intent = new Intent(RECHARGE_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("response",result);
        sendBroadcast(intent);
    }
    private void sendRequery(boolean flag,String rqId,String result,String mobNum,String amount,String mobOperator) {
        Intent intent = new Intent(RECHARGE_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("requeryTxId",rqId);
        intent.putExtra("response",result);
        intent.putExtra("number",mobNum);
        intent.putExtra("amount",amount);
        intent.putExtra("netOperator",mobOperator);
        sendBroadcast(intent);

    }
    private void failureResponse() {
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(RECHARGE_ACTION);
        // Flag false and the same text under both "response" and "noresult", so receivers checking
        // either key see it.
        sendResultIntent.putExtra("flag", false);
        sendResultIntent.putExtra("response", Result);
        sendResultIntent.putExtra("noresult", Result);
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.setPackage(getPackageName());
        sendBroadcast(sendResultIntent);

    }
    private void registerOnStopListners() {
        // The early return keeps repeated intents from registering another receiver.
        if (stopServiceListener != null) return;
        IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopServiceListener = new StopServiceListener();
        registerReceiver(stopServiceListener, intentFilter);
    }

    private void unRegisterStopserviceListener(){
        try {
            unregisterReceiver(stopServiceListener);
        } catch (Exception e) {}
    }

    /** Listener that stops the service when the stop action is broadcast */
    private class StopServiceListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // stopSelf ends the service, after which onDestroy unregisters this receiver.
                stopSelf();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {  super.onDestroy();
        // Unregistering a receiver that is not registered throws; unRegisterStopserviceListener
        // swallows that.
        unRegisterStopserviceListener(); }
}
