/*
 * Re-queries a pending recharge transaction with the server and relays the result by broadcast.
 * onHandleIntent copies the extras into fields and locals: the reply action, user number, requery
 * id, recharge number, amount, operator, postpaid flag and service type. executeRequest posts them
 * as a form and reads the reply text. processResponse turns the JSON into one broadcast: sendReTxn
 * with the server's status, reference, mobile and amount on success, sendResponse with a fixed
 * message on any other code, or failureResponse. Broadcasts go to the action given in the intent,
 * limited to this package, and a STOP_ACTION broadcast stops the service while the receiver is
 * registered.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ReTryMobileRechargeService extends IntentService {
    /**
     * Set per intent from the "REQUERY_MOBILE_RECHARGE_ACTION" extra; every send method builds its
     * intent from it, so it is null until onHandleIntent runs.
     */
    private String REQUERY_MOBILE_RECHARGE_ACTION;
    public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener";
    private StopServiceListener stopServiceListener;
    String userNum,amount,mobileNum,rechargeMobileNum;
    String mobileOperator;
    String requeryTxnTd;

    public ReTryMobileRechargeService() {
        super("ReTryMobileRechargeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Guarded by a null check, so only one stop receiver is registered per service instance.
        registerOnStopListners();
        SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name),Context.MODE_PRIVATE);
        sp.getString(getString(R.string.user_session_name), "0");
        REQUERY_MOBILE_RECHARGE_ACTION = intent.getStringExtra("REQUERY_MOBILE_RECHARGE_ACTION");
        userNum=intent.getStringExtra("userMobileNumber");
        requeryTxnTd=intent.getStringExtra("rqId");
        rechargeMobileNum=intent.getStringExtra("no");
        amount=intent.getStringExtra("amt");
        mobileOperator=intent.getStringExtra("mobOperator");
        String isPostpaid = intent.getStringExtra("is_postpaid");
        String serviceType = intent.getStringExtra("service_type");
        // The extra keys read above ("userMobileNumber", "rqId", "no", "amt", "mobOperator") are
        // the contract with the starting component; renaming one on either side yields nulls here.
        executeRequest(userNum,requeryTxnTd,rechargeMobileNum,amount,mobileOperator,isPostpaid,serviceType);
    }


    private void executeRequest(String number,String reqTId,String rMobileNumber,String amount,String networkOperator,String isPostpaid,String serviceType) {
        InputStream is = null;
        String result=null;
        String reTxnUrl="https://recharge.example/api/transaction_otp_requery.php";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(reTxnUrl);

            // Field names follow the server's spelling; the capacity only sizes the backing array.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("user_mobileno",number));
            nameValuePairs.add(new BasicNameValuePair("amount",amount));
            nameValuePairs.add(new BasicNameValuePair("service_provider",networkOperator));
            nameValuePairs.add(new BasicNameValuePair("rec_mer_txn_id",reqTId));
            nameValuePairs.add(new BasicNameValuePair("rec_mobileno",rMobileNumber));
            nameValuePairs.add(new BasicNameValuePair("is_postpaid","N"));
            nameValuePairs.add(new BasicNameValuePair("is_postpaid",isPostpaid));
            nameValuePairs.add(new BasicNameValuePair("service_type",serviceType));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
           }
        // If the POST threw, that exception was swallowed and is is still null, so building the
        // reader throws and the catch below sends failureResponse; this is the path network errors
        // take to the caller.
        try{
            // ISO-8859-1 maps each byte to one char; lines are re-joined with "\n" before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            is.close();
            result = sb.toString();
            System.out.println("result has been generated:" + result);
            processResponse(result);

        }


        catch(Exception e)
        {
            Log.e("log_tag", "Error converting result "+e.toString());
            // Every read or decode error, including the null-stream case, ends in the generic
            // failure broadcast.
            failureResponse();
        }
        finally
        {
            try {
                if (is != null) is.close();
            } catch (Exception e) {}
        }
    }

    private void processResponse(String result) {

        if (result!=null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("STATUSCODE")) {
                        // Success needs all five keys STATUS, responseStatus, systemReferance,
                        // mobile and amount; if one is missing getString throws and the catch
                        // sends failureResponse.
                        if (jsonObject.getString("STATUSCODE").equals("0")) {
                            String message = jsonObject.getString("STATUS");
                            String response = jsonObject.getString("responseStatus");
                            String systemref = jsonObject.getString("systemReferance");
                            String mobNum = jsonObject.getString("mobile");
                            String amt = jsonObject.getString("amount");

                            sendReTxn(true, message,response,systemref,mobNum,amt);
                        }
                        else {
                            // Any code other than "0" gets this fixed text with flag false; the
                            // server's own message is not passed on.
                            String message = "Recharge UnSuccessful.Please Try again later";
                            sendResponse(false, message);
                        }
                    }
                    else{
                        // A reply with no STATUSCODE is treated as a failure.
                        failureResponse();
                    }
                } catch (Exception e) {
                    failureResponse();
                }

        }else{
            failureResponse();
        }

    }





    /**
     * The mobile and amount broadcast here, under "num" and "amt", come from the server reply, not
     * from the request.
     */
    private void sendReTxn(boolean flag,String result,String resStatus,String sysRef,String mobileNumber,String amount) {
        Intent intent = new Intent(REQUERY_MOBILE_RECHARGE_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("response",result);
        intent.putExtra("resStatus",resStatus);
        intent.putExtra("systemReference",sysRef);
        intent.putExtra("num",mobileNumber);
        intent.putExtra("amt",amount);
        sendBroadcast(intent);
    }


    private void sendResponse(boolean flag,String result) {
        Intent intent = new Intent(REQUERY_MOBILE_RECHARGE_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("response",result);
        sendBroadcast(intent);
    }
    /**
     * Unlike the other two senders, this intent has no "flag" extra, so a receiver calling
     * getBooleanExtra gets the default it supplies.
     */
    private void failureResponse() {
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(REQUERY_MOBILE_RECHARGE_ACTION);
        sendResultIntent.putExtra("response", Result);
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.setPackage(getPackageName());
        sendBroadcast(sendResultIntent);
    }
    /**
     * The early return keeps a second intent from registering another receiver in the same service
     * lifetime.
     */
    private void registerOnStopListners() {
        if (stopServiceListener != null) {
            return;
        }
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
                // stopSelf ends the service; onDestroy then removes this receiver.
                stopSelf();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {  super.onDestroy();
        // A receiver that was never registered makes unregisterReceiver throw, which
        // unRegisterStopserviceListener swallows.
        unRegisterStopserviceListener(); }
}
