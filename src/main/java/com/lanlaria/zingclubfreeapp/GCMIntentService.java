/*
 * Receives callbacks from the GCM client library and turns them into app behaviour. Registration
 * hands the new id to the rest of the app by broadcast, while unregistration, errors and
 * deleted-message notices are shown to the user through CommonUtilities. Incoming messages are
 * kept only when their sender matches the configured sender id. Their JSON payload then either
 * raises an approval notification and broadcasts the new wallet balance to several screens, or
 * starts the wifi registration check service.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanlaria.zingclubfreeapp.models.Notifications;
import com.lanlaria.zingclubfreeapp.wifi_registration_check.UserWifiRegistrationTest;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    /**
     * Service instance used as the Context in processTransaction, which has no callback context
     * parameter of its own.
     */
    Context context = this;
    public GCMIntentService() {
        // Passes the sender id to GCMBaseIntentService for the library's registration requests.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The action string is the package name and the category is the default one. A receiver
        // must match both to get the registration id, which travels in the "guid" extra.
        Intent intent = new Intent("com.lanlaria.zingclubfreeapp");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("guid", registrationId);
        sendBroadcast(intent);

    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(
                R.string.gcm_unregistered));
        // Runs after the message is shown, handing the dropped registration id to ServerUtilities.
        ServerUtilities.unregister(context, registrationId);
    }


    @Override


    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");

        System.out.println("gcm intent service");
        // Debug dump of every extra. getStringExtra yields null for any extra whose value is not a
        // String.
        for (String key : intent.getExtras().keySet()) {
            System.out.println("key is:"+key);
            System.out.println("message is:"+intent.getStringExtra(key));
        }
        Bundle bundle = intent.getExtras();
        if(bundle.containsKey("from")){
            String from = bundle.getString("from");
            // Only messages from the sender in R.string.sender_id_gcm that carry a "message" key
            // go further. A JSON or missing-key exception from processTransaction is caught, so
            // that message is dropped without any notice.
            if(from.equals(getString(R.string.sender_id_gcm))&& bundle.containsKey("message")){
                try{
                String message = bundle.getString("message");
                processTransaction(message);

                }catch(Exception e){}
            }
        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The count of messages the server discarded is formatted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        generateNotification(context, message);
    }





    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(
                R.string.gcm_recoverable_error, errorId));
        // The base class decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call posts under id 0, so a new notification replaces the earlier one instead of
        // stacking.
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, StatusActivity.class);
        notificationIntent.putExtra("notifictionMessage", message);
        // CLEAR_TOP with SINGLE_TOP reuses a StatusActivity already at the top.
        // FLAG_UPDATE_CURRENT puts the newest message into any existing pending intent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(0, notification);
    }

    /**
     * Dispatches on the "GCMPurpose" field. For example, {"GCMPurpose":"Merchant
     * Approved","notificationMsg":"Paid","WalletBalance":"120.50"} shows "Paid" as both title and
     * text, then broadcasts "120.50". A missing key throws JSONException back to onMessage, and
     * any other purpose value does nothing.
     */
    private void processTransaction(String message) throws Exception {
        JSONObject resultJSONObject = new JSONObject(message);
        String GCMPurpose = resultJSONObject.getString("GCMPurpose");

        if (GCMPurpose.equals("Merchant Approved")) {
            String notificationMsg = resultJSONObject.getString("notificationMsg");

            new Notifications().displayM2CAcceptNotification(context, notificationMsg, notificationMsg);
            updateBalance(resultJSONObject.getString("WalletBalance"));

        } else if(GCMPurpose.equals("wifi registration")){
            Intent intent = new Intent(context, UserWifiRegistrationTest.class);
            startService(intent);
        }

    }


    /**
     * Sends the same balance under four separate actions, each with the default category. Each
     * screen listening for its own action gets the value, and a screen that is not registered
     * simply misses it.
     */
    private void updateBalance(String walletBalance) {
        //For HOme class
        Intent updateWalletBalance = new Intent("com.lanlaria.zingclubfreeapp.home.Home.walletUpdateReceiver");
        updateWalletBalance.putExtra("walletBalance", walletBalance);
        updateWalletBalance.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance);

        Intent updateWalletBalance1= new Intent("com.lanlaria.zingclubfreeapp.walletUpdateReceiver");
        updateWalletBalance1.putExtra("walletBalance", walletBalance);
        updateWalletBalance1.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance1);

        //For PayToMerchant class
        Intent updateWalletBalance2 = new Intent("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant.walletUpdateReceiver");
        updateWalletBalance2.putExtra("walletBalance", walletBalance);
        updateWalletBalance2.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance2);

        Intent updateWalletBalance3 = new Intent("com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay.walletUpdateReceiver");
        updateWalletBalance3.putExtra("walletBalance", walletBalance);
        updateWalletBalance3.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance3);
    }

}
