/*
 * Lets the user pick one of two membership upgrades and drives the payment through background
 * steps, each started with startService and answered on its own broadcast action. UpgradeService
 * creates an order, GenerateHashForPayU builds the payment hash, the PayU SDK takes the payment,
 * and CheckAndVerifyTransactionService confirms it when the activity resumes. Each step registers
 * its receiver before starting its service and shows a progress dialog; the receiver unregisters
 * itself and dismisses that dialog when the reply arrives. The order id from the first step is
 * kept in txnId for the final check, and onDestroy unregisters all three receivers.
 */
package com.lanlaria.zingclubfreeapp.home.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.payu.sdk.PayU;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.payu.CheckAndVerifyTransactionService;
import com.lanlaria.zingclubfreeapp.payu.GenerateHashForPayU;

import java.util.HashMap;

public class Upgradation extends Activity {
    private HashGeneratedListener hashGeneratedListener;
    private ProgressDialog hashGenerationBusyDialog;
    private UpgradeServiceReceiver upgradeServiceReceiver;
    private ProgressDialog upgradeServiceBusyDialog;
    private Context context;
    private String mobileNumber;
    private CheckAndVerifyReceivers checkAndVerifyReceivers;
    private ProgressDialog checkAndVerifyReceiversBusyDialog;
    /**
     * Set only once the PayU payment has been started, so onResume can tell a return from the
     * payment screen apart from the first display.
     */
    private boolean performTransactionQuery = false;
    /**
     * Order id returned by UpgradeService, reused by checkAndVerifyTheStatus after PayU closes.
     */
    String txnId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);

        context = Upgradation.this;

        try {
            // getStringExtra gives null when the extra is absent; that null is then passed into
            // the order request and the user_credentials value.
            mobileNumber = getIntent().getStringExtra("userNumber");
        } catch (Exception e) {

        }
        Button privilage = (Button) findViewById(R.id.privilegeSubscribe);
        Button premium = (Button) findViewById(R.id.premiumSubscribe);

        privilage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeTo(getString(R.string.privilage_amount));
            }
        });

        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeTo(getResources().getString(R.string.premium_amount));
            }
        });
    }

    /**
     * Registers the reply receiver before starting UpgradeService so the reply cannot arrive with
     * no one listening; the amount is the plan's string resource and the service echoes it back.
     */
    private void upgradeTo(String amount) {
        String intentAction = "com.lanlaria.zingclubfreeapp.home.upgrade.Upgradation.UpgradeService";
        IntentFilter serviceIntentFilter = new IntentFilter(intentAction);
        serviceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        upgradeServiceReceiver = new UpgradeServiceReceiver();
        registerAppReceiver(upgradeServiceReceiver, serviceIntentFilter);
        Intent upgradeServiceIntent = new Intent(context, UpgradeService.class);
        upgradeServiceIntent.putExtra("amount", amount);
        upgradeServiceIntent.putExtra("mobileNumber", mobileNumber);
        upgradeServiceIntent.putExtra("intentAction", intentAction);
        startService(upgradeServiceIntent);
        displayUpgradeServiceBusyDialog();
    }

    private void displayUpgradeServiceBusyDialog() {
        upgradeServiceBusyDialog = new ProgressDialog(context);
        upgradeServiceBusyDialog.setMessage("Generating Order id...");
        upgradeServiceBusyDialog.show();
        // Cancelling only drops the receiver; the service keeps running and its later reply is not
        // received.
        upgradeServiceBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                unregisterUpgradeServiceReceiver();
            }
        });
    }

    /**
     * Tolerates a dialog that was never created or is already closed.
     */
    private void dismissBusyDialog(ProgressDialog busyDialog) {
        if (busyDialog != null) {
            if (busyDialog.isShowing())
                busyDialog.dismiss();
        }

    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; swallowing that lets this
     * run from the receiver, the cancel listener and onDestroy in any order.
     */
    private void unregisterUpgradeServiceReceiver() {
        try {
            unregisterReceiver(upgradeServiceReceiver);
        } catch (Exception c) {

        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Tiramisu the exported flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Handles the order reply: on success it chains straight into hash generation with the
     * returned order id, merchant key and amount, otherwise it shows the service's error text.
     */
    private class UpgradeServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            unregisterUpgradeServiceReceiver();
            dismissBusyDialog(upgradeServiceBusyDialog);
            boolean flag = intent.getBooleanExtra("flag", false);
            if (flag) {
                System.out.println(intent.getStringExtra("orderId"));
                System.out.println(intent.getStringExtra("merchantKey"));
                txnId= intent.getStringExtra("orderId");
                // The amount comes back as a string, so for example "100" becomes 100.0 for the
                // hash request.
                proceedToPayment(intent.getStringExtra("orderId"), intent.getStringExtra("merchantKey"),Double.parseDouble(intent.getStringExtra("amount")));

            } else {
                String errorMsg = intent.getStringExtra("errorMsg");
                displayToast(errorMsg);
            }
        }
    }

    private void proceedToPayment(String orderId, String merchantKey,double amount) {
        HashMap<String, String> params=getHashMap(orderId, merchantKey);

        generateHash(amount, params);
    }
    /**
     * user_credentials joins the merchant key and mobile number with a colon, e.g. key "k1" and
     * number "123" give "k1:123".
     */
    private HashMap getHashMap(String transactionId,String merchantKey){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("txnid", transactionId);
		params.put("productinfo", "DemoPerks");
		params.put("user_credentials", merchantKey+":"+mobileNumber);
		params.put("furl", "https://app-service.example/payu_app/failure_upgrade.php");
		params.put("surl", "https://app-service.example/payu_app/success_upgrade.php");
        return  params;
    }
    /**
     * Follows the same order as upgradeTo: receiver first, then the service with the
     * upgrade-specific hash URL, then a dialog that touches outside cannot dismiss.
     */
    private void generateHash(Double amount, HashMap<String, String> params) {

        String HASH_GENERATED_ACTION = "com.lanlaria.zingclubfreeapp.home.upgrade.Upgradation.HashGeneratedListener";
        IntentFilter filter = new IntentFilter(HASH_GENERATED_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        hashGeneratedListener = new HashGeneratedListener();
        registerAppReceiver(hashGeneratedListener, filter);
        Intent hashService = new Intent(context, GenerateHashForPayU.class);
        hashService.putExtra("intentAction", HASH_GENERATED_ACTION);
        hashService.putExtra("amount", amount);
        hashService.putExtra("hashMap", params);
        hashService.putExtra("generateHashUrl","https://app-service.example/icashcard/upgrade_member_hash.php");
        startService(hashService);
        setHashGenerationBusyDialog();


    }

    private void setHashGenerationBusyDialog() {
        hashGenerationBusyDialog = new ProgressDialog(context);
        hashGenerationBusyDialog.setMessage("Redirecting to payment page please wait");
        hashGenerationBusyDialog.setCanceledOnTouchOutside(false);
        hashGenerationBusyDialog.show();
    }

    private void unRegisterHashGeneratedListener() {
        try {
            unregisterReceiver(hashGeneratedListener);
        } catch (Exception c) {

        }
    }

    private void displayToast(String response) {
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpgradeServiceReceiver();
        unRegisterHashGeneratedListener();
        unRegisterCheckAndVerifyReceiver();
    }

    /**
     * On success it marks the payment as under way and hands control to PayU's own screen; this
     * activity resumes when that screen closes, which starts the status check.
     */
    private class HashGeneratedListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            unRegisterHashGeneratedListener();
            dismissBusyDialog(hashGenerationBusyDialog);
            boolean flag = mIntent.getBooleanExtra("flag", false);
            if (flag) {
                performTransactionQuery=true;
                double amount = mIntent.getDoubleExtra("amount", 0);
                // The payment parameters are read from the reply's "params" extra.
                HashMap<String, String> hashMap = (HashMap) mIntent.getSerializableExtra("params");
                PayU.getInstance(Upgradation.this).startPaymentProcess(amount, hashMap);
            } else {
                displayToast(mIntent.getStringExtra("response"));
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // The flag is not cleared here; CheckAndVerifyReceivers finishes the activity once a
        // result arrives.
        if (performTransactionQuery){
            checkAndVerifyTheStatus();
        }
    }
    /**
     * Sends the stored txnId to the upgrade check URL and waits on its own action string for the
     * verdict.
     */
    private void checkAndVerifyTheStatus() {
        String intentAction = "com.lanlaria.zingclubfreeapp.payu.PayUPayment.CheckAndVerifyReceivers";
        IntentFilter filter = new IntentFilter(intentAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        checkAndVerifyReceivers = new CheckAndVerifyReceivers();
        registerAppReceiver(checkAndVerifyReceivers, filter);
        Intent checkAndVerifyService = new Intent(Upgradation.this, CheckAndVerifyTransactionService.class);
        checkAndVerifyService.putExtra("orderId", txnId);
        checkAndVerifyService.putExtra("intentAction", intentAction);
        checkAndVerifyService.putExtra("checkAndVerifyTransactionUrl","https://app-service.example/icashcard/upgrade_member_check.php");
        startService(checkAndVerifyService);
        displayCheckAndVerifyStatusBusyDialog();
    }

    private void displayCheckAndVerifyStatusBusyDialog() {
        checkAndVerifyReceiversBusyDialog = new ProgressDialog(Upgradation.this);
        checkAndVerifyReceiversBusyDialog.setMessage("Verifying the transaction status please wait...");
        checkAndVerifyReceiversBusyDialog.show();
        checkAndVerifyReceiversBusyDialog.setCanceledOnTouchOutside(false);

    }

    private void dismissCheckAndVerifyStatusBusyDialog() {
        if (null != checkAndVerifyReceiversBusyDialog) {
            if (checkAndVerifyReceiversBusyDialog.isShowing()) {
                checkAndVerifyReceiversBusyDialog.dismiss();
            }
        }
    }
    /**
     * Both outcomes close the screen and differ only in the message: "Success" or the service's
     * errorMsg.
     */
    private class CheckAndVerifyReceivers extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissCheckAndVerifyStatusBusyDialog();
            unRegisterCheckAndVerifyReceiver();
            boolean flag = intent.getBooleanExtra("flag", false);
            if (flag) {
                displayToast("Success");
                finish();
            }else{
                Toast.makeText(Upgradation.this, intent.getStringExtra("errorMsg"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
    /**
     * Swallows the exception for a receiver that is not registered, as in the other unregister
     * helpers.
     */
    private void unRegisterCheckAndVerifyReceiver() {
        try {
            unregisterReceiver(checkAndVerifyReceivers);
        } catch (Exception c) {

        }
    }
}
