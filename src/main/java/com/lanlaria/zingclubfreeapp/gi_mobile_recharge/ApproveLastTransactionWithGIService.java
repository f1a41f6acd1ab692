/*
 * Handles each queued intent on the IntentService worker thread and answers it with one broadcast
 * to the action named in the intent's "intentAction" extra. The broadcast always reports a
 * successful auto approval with flag true. The transaction id is read and passed along, but the
 * broadcast content does not depend on it.
 */
package com.lanlaria.zingclubfreeapp.gi_mobile_recharge;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ApproveLastTransactionWithGIService extends IntentService {
    private String intentAction;
    public final static String STOP_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ApproveLastTransactionWithGIService.StopServiceListener";
    private StopServiceListener stopServiceListener;

    public ApproveLastTransactionWithGIService() {
        super("ApproveLastTransactionWithGIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field because sendResponse builds the reply intent from it, so it must be set
        // before executeRequest runs.
        intentAction = intent.getStringExtra("intentAction");
        String txnId = intent.getStringExtra("txnId");
        executeRequest(txnId);
    }

    private void executeRequest(String txnId) {
        sendResponse(true);
    }

    private void sendResponse(boolean flag) {
        Intent intent = new Intent(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the broadcast to this app's package means only receivers inside the app get
        // the reply.
        intent.setPackage(getPackageName());
        intent.putExtra("flag", flag);
        intent.putExtra("response","Auto approval of transaction success");
        sendBroadcast(intent);
    }

    private void registerOnStopListners(){
        IntentFilter intentFilter = new IntentFilter(STOP_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopServiceListener = new StopServiceListener();
        registerReceiver(stopServiceListener,intentFilter);
    }

    private void unRegisterStopserviceListener(){
        // unregisterReceiver throws for a receiver that is not registered; the empty catch lets
        // onDestroy finish in that case.
        try {
            unregisterReceiver(stopServiceListener);
        } catch (Exception e) {}
    }

    /** Listener that stops the service when the stop action is broadcast */
    private class StopServiceListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                stopSelf();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {  super.onDestroy();
        unRegisterStopserviceListener();}
}
