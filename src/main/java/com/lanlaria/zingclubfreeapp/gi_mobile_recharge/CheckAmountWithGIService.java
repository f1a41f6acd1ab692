/*
 * Checks a mobile recharge with a remote endpoint and reports the outcome to the caller by
 * broadcast. onHandleIntent stores the reply action and the number, amount and operator from the
 * intent extras. executeRequest posts those values as a form, reads the body as text and hands it
 * to processResponse. processResponse parses the JSON and picks a success broadcast, a requery
 * broadcast carrying the server's transaction id, or a failure message. Every broadcast goes to
 * the action from the "intentAction" extra and is limited to this package, and a STOP_ACTION
 * broadcast stops the service while the receiver is registered.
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

public class CheckAmountWithGIService extends IntentService {

    /**
     * Reply action, read from each intent; all three send methods build their intent from it.
     */
    private String intentAction;
    String amount,mobileNum,mobileOperator;
    public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.CheckAmountWithGIService.StopServiceListener";
    private StopServiceListener stopServiceListener;

    public CheckAmountWithGIService() {
        super("CheckAmountWithGIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The null guard inside means repeated intents in one service lifetime register a single
        // receiver, which onDestroy removes.
        registerOnStopListners();
        SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name),Context.MODE_PRIVATE);
        sp.getString(getString(R.string.user_session_name), "0");
        intentAction = intent.getStringExtra("intentAction");
        amount = intent.getStringExtra("amount");
        mobileNum=intent.getStringExtra("mobileNumber");
        mobileOperator=intent.getStringExtra("networkOperator");
        executeRequest(mobileNum, amount, mobileOperator);
    }

    private void executeRequest(String mobileNumber,String amount,String networkOperator){
        // Set only when the POST succeeds; the first catch returns early, so the reading block
        // starts only with a stream in hand.
        InputStream is = null;
        String result=null;
        String mobileRechargeUrl="https://recharge.example/api/pay_to_mobile_recharge.php";
        System.out.println("check mobile recharge"+mobileNumber+amount+networkOperator);
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(mobileRechargeUrl);

            // Three form fields are posted: user_mobileno, amount and service_provider; the
            // capacity of 6 only sizes the list.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("amount",amount));
            nameValuePairs.add(new BasicNameValuePair("service_provider", networkOperator));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            e.printStackTrace();
            // Connection or encoding errors end here with the generic failure broadcast, so the
            // caller still gets a reply.
            failureResponse();
            return;
            }
        try{
            // ISO-8859-1 maps each byte to one char, and the 8-char buffer is tiny; each line is
            // re-joined with "\n", so a body {"a":1} becomes {"a":1} plus a newline, which
            // JSONObject still parses.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                System.out.println("response line:" + line);
            }
            // Closed here on the normal path; the finally block repeats the close for when reading
            // throws.
            is.close();
            result = sb.toString();
            System.out.println("result has been generated:" + result);
            processResponse(result, mobileNumber,amount, networkOperator);

        }
        catch(Exception e)
        {
            // A read error is only logged; no broadcast is sent from this branch, since
            // processResponse catches its own errors.
            Log.e("log_tag", "Error converting result "+e.toString());
            e.printStackTrace();
        }
        finally
        {
            try {
                if (is != null) is.close();
            } catch (Exception e) {}
        }


    }

    private void processResponse(String result,String number,String amount,String operator) {
        System.out.println("process Response"+result+number+amount+operator);
        if (result!=null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without STATUSCODE, such as {"error":"x"}, leads to the generic
                    // failure broadcast.
                    if (jsonObject.has("STATUSCODE")) {
                        // STATUSCODE "0" broadcasts flag true with the responseStatus text as the
                        // message.
                        if (jsonObject.getString("STATUSCODE").equals("0")) {
                            System.out.println("process Response 0 ");
                            String message = jsonObject.getString("responseStatus");
                            sendResponse(true, message);
                        }
                        else if (jsonObject.getString("STATUSCODE").equals("2")) {
                            System.out.println("process Response 2 ");

                            String requeryTxnId = jsonObject.getString("RECMERTXN");
                            String  requeryStatus = jsonObject.getString("STATUS");
                            sendRequery(false, requeryTxnId,requeryStatus,number,amount,operator);
                        }
                        else {
                            System.out.println("process Response else ");
                            String message = jsonObject.getString("STATUS");
                            sendResponse(false, message);
                        }
                    }
                    else{
                        System.out.println("process Response has not status code ");
                        failureResponse();
                    }
                } catch (Exception e) {
                    System.out.println("process Response null in catch");
                    failureResponse();
                }

        }else{
            System.out.println("response is null");
        }

    }

    private void sendResponse(boolean flag,String result) {
        Intent intent = new Intent(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("response",result);
        sendBroadcast(intent);
    }
    /**
     * Receivers must read the keys "number", "amount" and "netOperator", which differ from the
     * extra names this service was started with.
     */
    private void sendRequery(boolean flag,String rqId,String result,String mobNum,String amount,String mobOperator) {
        Intent intent = new Intent(intentAction);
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
    /**
     * The same text goes under both "response" and "noresult", so receivers checking either key
     * see it.
     */
    private void failureResponse() {
        String Result = "Recharge not successful.Please try after some time";
        Intent sendResultIntent = new Intent(intentAction);
        sendResultIntent.putExtra("flag", false);
        sendResultIntent.putExtra("response", Result);
        sendResultIntent.putExtra("noresult", Result);
        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendResultIntent.setPackage(getPackageName());
        sendBroadcast(sendResultIntent);

    }
    private void registerOnStopListners() {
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
                // stopSelf ends the service, and onDestroy then unregisters this receiver.
                stopSelf();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {  super.onDestroy();
        // The catch in unRegisterStopserviceListener covers the case where no receiver was
        // registered.
        unRegisterStopserviceListener(); }
}
