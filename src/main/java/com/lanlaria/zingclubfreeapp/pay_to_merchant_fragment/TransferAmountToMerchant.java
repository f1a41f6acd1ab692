/*
 * Submits a payment to a merchant on a worker thread. onHandleIntent combines the logged-in mobile
 * number from the login session preferences with the amount, transaction id and OTP from the
 * intent, and executeRequest posts them as form fields. processResult then turns the JSON reply
 * into a flag and message, which sendResponse broadcasts on the caller's action. A stop receiver
 * is registered on the first intent and removed in onDestroy; broadcasting STOP_ACTION with the
 * default category asks the service to stop.
 */
package com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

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

public class TransferAmountToMerchant extends IntentService {

    /**
     * Whoever wants this service stopped must broadcast exactly this string, which differs from
     * the resend-OTP service's stop action.
     */
    public static final String STOP_ACTION="com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.CheckAmountWithGIService.StopServiceListener";
    private String intentAction;
    private StopServiceListener stopServiceListener;


    public TransferAmountToMerchant(){

        super("CheckAmountWithGIService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(stopServiceListener==null) registerOnStopListners();
        SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        // Falls back to "0" when no session value is stored, and that value is then sent as
        // user_mobileno.
        String mobileNumber=sp.getString(getString(R.string.user_session_name), "0");
        // Must be read before executeRequest, since every reply path builds its broadcast from
        // this action.
        intentAction=intent.getStringExtra("intentAction");
        String amount=intent.getStringExtra("amount");
        String payMerTxnId=intent.getStringExtra("pay_mer_txn_id");
        String otp=intent.getStringExtra("otp");

        executeRequest(mobileNumber,amount,payMerTxnId,otp);

    }

    private void executeRequest(String mobileNumber,String amount,String payMerTxnId,String otp){

        String transferAmountToMerchantUrl="https://payments.example/icashcard/pay_to_merchant_customer.php";
        System.out.println("mobilenumber:"+mobileNumber+",amount:"+amount+",merchantId:"+payMerTxnId);
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(transferAmountToMerchantUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<>(6);
            nameValuePairs.add(new BasicNameValuePair("user_mobileno", mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("amount", amount));
            nameValuePairs.add(new BasicNameValuePair("pay_mer_txn_id", payMerTxnId));
            nameValuePairs.add(new BasicNameValuePair("otp", otp));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            processResult(result);
        }

        catch (Exception e) {

            // Network errors, unparsable JSON and a reply without a result key all report the same
            // message as a refused transfer, so the receiver cannot tell them apart.
            sendResponse(false,"Unable to transfer amount");
            e.printStackTrace();
        }
    }

    private void processResult(String resultString) throws Exception{

        System.out.println("result in transferAmountTOMerchant:" + resultString);
        JSONObject resultJSON = new JSONObject(resultString);
        // getString throws when result is missing, which lands in the catch in executeRequest.
        String result = resultJSON.getString("result");


        // The match is exact and case-sensitive: result "Success" broadcasts flag true with
        // "success", while "success" or "Failed" broadcasts flag false with the fixed failure
        // message.
        if(result.equals("Success")){

            sendResponse(true,"success");
        }
        else{

            sendResponse(false,"Unable to transfer amount");
        }

    }


    private void sendResponse(boolean flag,String response){

        Intent intent=new Intent(intentAction);

        // All categories on the broadcast must appear in the receiving filter, so the listener
        // needs CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("flag",flag);

        intent.putExtra("response",response);

        sendBroadcast(intent);

    }

    private void registerOnStopListners(){

        IntentFilter intentFilter=new IntentFilter(STOP_ACTION);

        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        stopServiceListener =new StopServiceListener();

        registerReceiver(stopServiceListener,intentFilter);
    }

    private void unRegisterStopserviceListener(){

        // Swallows the exception thrown when the receiver is not registered, for example when the
        // service is destroyed before handling an intent.
        try {
            unregisterReceiver(stopServiceListener);
        }
        catch(Exception e){}
    }

    private class StopServiceListener extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                stopSelf();
            }
            catch(Exception e){}
        }
    }
    @Override
    public void onDestroy(){

        super.onDestroy();
        unRegisterStopserviceListener();
    }
}
