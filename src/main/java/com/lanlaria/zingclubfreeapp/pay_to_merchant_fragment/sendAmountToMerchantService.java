/*
 * Answers a send-amount request without any network call. onHandleIntent reads the session mobile
 * number, the amount and the merchant id, and executeRequest at once broadcasts flag true with a
 * fixed message on the caller's reply action. As in the other merchant services, a STOP_ACTION
 * receiver is registered on the first intent and removed in onDestroy.
 */
package com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

public class sendAmountToMerchantService extends IntentService {

    public static final String STOP_ACTION="com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.sendAmountToMerchantService.StopServiceListener";
    private String intentAction;
    private StopServiceListener stopServiceListener;


    public sendAmountToMerchantService(){

        super("sendAmountToMerchantService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(stopServiceListener==null) registerOnStopListners();
        SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        // Defaults to "0" when no session value is stored.
        String mobileNumber=sp.getString(getString(R.string.user_session_name), "0");
        intentAction=intent.getStringExtra("intentAction");
        String amount=intent.getStringExtra("amount");
        String merchantId=intent.getStringExtra("merchantId");

        executeRequest(mobileNumber,amount,merchantId);

    }

    /**
     * The three arguments are not read; every call ends in the same success broadcast.
     */
    private void executeRequest(String mobileNumber,String amount,String merchantId){

        sendResponse(true);
    }


    private void sendResponse(boolean flag){

        Intent intent=new Intent(intentAction);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("flag",flag);

        // The response text is fixed, so receivers get the same message for every request.
        intent.putExtra("response","Called wallet api successfully");

        sendBroadcast(intent);

    }

    private void registerOnStopListners(){

        IntentFilter intentFilter=new IntentFilter(STOP_ACTION);

        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        stopServiceListener =new StopServiceListener();

        registerReceiver(stopServiceListener,intentFilter);
    }

    private void unRegisterStopserviceListener(){

        // Swallows the exception raised when no receiver was registered before the service is
        // destroyed.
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
