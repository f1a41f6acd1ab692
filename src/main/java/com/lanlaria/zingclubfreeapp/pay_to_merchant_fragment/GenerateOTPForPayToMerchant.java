/*
 * Asks a server for a one-time password to pay a merchant, doing the network call on the
 * IntentService worker thread. onHandleIntent reads the logged-in mobile number from shared
 * preferences, plus the amount, merchant id and reply action from the intent. executeRequest posts
 * these as a form, processResult parses the JSON reply, and sendResponse broadcasts the outcome on
 * the caller's action. A receiver registered on the first intent stops the service when
 * STOP_SERVICE is broadcast, and onDestroy unregisters it.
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

public class GenerateOTPForPayToMerchant extends IntentService {

    private String intentAction;
    public static final String STOP_SERVICE = "com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.GenerateOTPForPayToMerchant.StopService";
    /**
     * Created lazily by registerStopServiceReceivers so that one receiver serves every intent this
     * instance handles.
     */
    private StopService stopService;

    public GenerateOTPForPayToMerchant() {
        super("GenerateOTPForPayToMerchant");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerStopServiceReceivers();
        SharedPreferences sp = getSharedPreferences( getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        // Falls back to "0" when no session value is stored, and that value is still sent to the
        // server.
        String mobileNumber = sp.getString(getString(R.string.user_session_name), "0");
        // Must be set before any sendResponse call, because the reply broadcast uses this field as
        // its action.
        intentAction = intent.getStringExtra("intentAction");
        String amount = intent.getStringExtra("amount");
        String merchantId = intent.getStringExtra("merchantId");
        executeRequest(mobileNumber, amount, merchantId);
    }

    private void executeRequest(String mobileNumber, String amount, String merchantId) {
        String transferAmountToMerchantUrl =  "https://merchant-pay.example/icashcard/pay_to_merchant_otp.php";
        System.out.println("mobilenumber:" + mobileNumber + ",amount:" + amount + ",merchantId:" + merchantId);
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(transferAmountToMerchantUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 6 );
            nameValuePairs.add( new BasicNameValuePair( "user_mobileno", mobileNumber ) );
            nameValuePairs.add( new BasicNameValuePair( "amount", amount ) );
            nameValuePairs.add( new BasicNameValuePair( "merchant_id", merchantId ) );

            httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

            HttpResponse response = httpclient.execute( httppost );

            String result = EntityUtils.toString( response.getEntity() );
            processResult(result, mobileNumber);
        } catch (Exception e) {
            // Network errors, non-JSON replies and missing keys thrown from processResult all end
            // here with flag false and this fixed message.
            sendResponse(false, "Unable to transfer amount", "", mobileNumber);
            e.printStackTrace();
        }
    }

    private void processResult(String resultString, String mobileNumber) throws Exception{
        System.out.println("result in transferAmountTOMerchant:"+resultString);
        JSONObject resultJson = new JSONObject(resultString);
        // The status code is compared as text, so only the exact string "0" counts as success.
        if(resultJson.getString("STATUSCODE")
                .equals("0")){
            // The server's PAYMERTXN value is passed back as payMerTxn, and failure replies send
            // an empty string instead.
            sendResponse(true, "success", resultJson.getString("PAYMERTXN")
                    , mobileNumber);
        }
        else{
            // Forwards the server's STATUS text so the receiver can show why the request was
            // refused.
            sendResponse(false, resultJson.getString("STATUS"), "", mobileNumber);
        }
    }

    private void sendResponse(boolean flag, String response,String payMerTxn, String mobileNumber){
        Intent intent = new Intent(intentAction);
        // Limits delivery to receivers in this app, and the default category matches filters that
        // declare it.
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("flag", flag);
        intent.putExtra("response", response);
        intent.putExtra("payMerTxn", payMerTxn);
        intent.putExtra("mobileNumber", mobileNumber);
        sendBroadcast(intent);
    }

    private void registerStopServiceReceivers(){
        // Prevents a second registration when the same instance handles another queued intent.
        if (stopService != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(STOP_SERVICE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopService = new StopService();
        registerReceiver(stopService, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when no
        // intent was handled, so the exception is swallowed.
        try{
            unregisterReceiver(stopService);
        }catch (Exception e){

        }
    }

    private class StopService extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Stopping the service leads to onDestroy, which unregisters this receiver.
                stopSelf();
            }catch (Exception e){

            }
        }
    }
}
