/*
 * Runs a PayU wallet top-up in three stages driven by broadcasts. onCreate builds the payment
 * parameters, and generateHash starts GenerateHashForPayU, whose reply reaches
 * HashGeneratedListener; on success that listener raises performTransactionQuery and opens the
 * PayU payment screen. When the activity resumes afterwards, onResume sees the flag and
 * checkAndVerifyTheStatus asks CheckAndVerifyTransactionService for the order status, whose reply
 * reaches CheckAndVerifyReceivers. A confirmed order opens LoadWallet and broadcasts the new
 * balance, while a failure shows the server message and closes. Each stage shows a progress dialog
 * until its reply arrives, and onDestroy removes both receivers.
 */
package com.lanlaria.zingclubfreeapp.payu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.payu.sdk.PayU;
import com.lanlaria.zingclubfreeapp.add_to_wallet.LoadWallet;

import java.util.HashMap;
import java.util.UUID;

public class PayUPayment extends Activity{

    private Context context;
    private String walletBalance;
    /**
     * The random suffix makes the action unique to this activity instance, so a hash reply only
     * reaches the receiver registered here.
     */
    private final String HASH_GENERATED_ACTION="com.lanlaria.zingclubfreeapp.payu.PayUPayment.HashGeneratedListener."+UUID.randomUUID();
    private Double amount;

    String txnId;
    private String phoneNumber;
    private HashGeneratedListener hashGeneratedListener;
    private ProgressDialog hashGenerationBusyDialog;
    /**
     * Raised just before the payment screen opens and cleared on the next resume, so the status
     * check runs once per payment attempt.
     */
    private boolean performTransactionQuery=false;
    private CheckAndVerifyReceivers checkAndVerifyReceivers;
    private ProgressDialog checkAndVerifyReceiversBusyDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context=this;
        //get transaction id and amount from previous activity
        txnId=getIntent().getStringExtra("txnId");
        // Defaults to 0.0 when the caller sends no amount; the same value is later added to
        // walletBalance.
        amount=getIntent().getDoubleExtra("amount", 0.0);
        phoneNumber=getIntent().getStringExtra("phone_number");
        walletBalance=getIntent().getStringExtra("walletBalance");
        String merchantKey=getIntent().getStringExtra("merchantKey");
        System.out.println("merchant key is:"+merchantKey+",txnId"+txnId);
        // phoneNumber must already be set here, since getHashMap reads that field to build
        // user_credentials.
        HashMap<String,String> params=getHashMap(txnId, merchantKey);

        generateHash(amount,params);
    }

    private HashMap getHashMap(String txnId,String merchantKey){

        HashMap<String, String> params = new HashMap<>();
        params.put("txnid",txnId);
        params.put("productinfo", "DemoWallet");
        // Joins the key and the phone number with a colon, so key "K" and phone "98" give "K:98".
        params.put("user_credentials", merchantKey+":"+phoneNumber);
        params.put("furl","https://payments.example/payu_app/failure.php");
        params.put("surl", "https://payments.example/payu_app/success.php");
        return params;
    }
    private void generateHash(Double amount, HashMap<String, String> params) {

        IntentFilter intentFilter = new IntentFilter(HASH_GENERATED_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        hashGeneratedListener = new HashGeneratedListener();
        // Registered before the service starts so that a fast reply is not missed.
        registerReceiver(hashGeneratedListener, intentFilter);

        Intent intent = new Intent(context, GenerateHashForPayU.class);
        intent.putExtra("intentAction", HASH_GENERATED_ACTION);
        intent.putExtra("amount", amount);
       intent.putExtra("hashMap",params);
        intent.putExtra("generateHashUrl", "https://payments.example/icashcard/paywallet_load_gi_hash.php");
        // The reply is expected on HASH_GENERATED_ACTION, carrying a flag, the amount, the params
        // map and, on failure, a response message.
        startService(intent);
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

        } catch (Exception e) {
        }
    }

    private  void displayToast(String msg){

        Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
    }

    private class HashGeneratedListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each hash request gets one reply, so the receiver removes itself at once;
            // unRegisterHashGeneratedListener ignores the exception if onDestroy later tries
            // again.
            unRegisterHashGeneratedListener();

            if (hashGenerationBusyDialog != null && hashGenerationBusyDialog.isShowing()) {

                hashGenerationBusyDialog.dismiss();
            }

            if (intent.getBooleanExtra("flag", false)) {

                // Set before starting payment so that the resume after returning from the payment
                // screen triggers the status query.
                performTransactionQuery=true;
                PayU.getInstance(PayUPayment.this).startPaymentProcess(intent.getDoubleExtra("amount", 0.0),
                        (HashMap) intent.getSerializableExtra("params"));
            } else {

                // On failure the activity stays open behind the toast, and no status query is
                // scheduled.
                displayToast(intent.getStringExtra("response"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void addBalanceToWallet() {

        Intent intent = new Intent(context, LoadWallet.class);
        intent.putExtra("txnId", txnId);
        // amount is a Double, so 100.0 is passed as the text "100.0".
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("number", phoneNumber);
        Log.d("kar","starting addBalance to wallet with orderId : "+txnId);
        startActivity(intent);

        // finish only schedules the close, so the balance broadcasts below still go out.
        finish();

        // The same new balance goes out on two actions, each with the default category, and
        // calculateTotalBalance runs once for each.
        Intent updateWalletBalance = new Intent("com.lanlaria.zingclubfreeapp.home.Home.walletUpdateReceiver");
        updateWalletBalance.putExtra("walletBalance", calculateTotalBalance());
        updateWalletBalance.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance);

        updateWalletBalance=new Intent("com.lanlaria.zingclubfreeapp.walletUpdateReceiver");
        updateWalletBalance.putExtra("walletBalance", calculateTotalBalance());
        updateWalletBalance.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(updateWalletBalance);
    }

    private String calculateTotalBalance() {

        // walletBalance arrives as text, so "250" with amount 100.0 yields "350.0".
        double walletAmount = Double.parseDouble(walletBalance);
        return String.valueOf(amount + walletAmount);
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        unRegisterHashGeneratedListener();
        unRegisterCheckAndVerifyReceiver();
    }
    @Override
    public void onResume(){

        super.onResume();
        //this call back is for verifying the transaction status, When the user completes the transaction ,call back gets executed.

        if(performTransactionQuery){

            // Cleared first so that a later resume, such as after a dialog or toast, does not
            // start a second check.
            performTransactionQuery=false;
            checkAndVerifyTheStatus();
        }


    }
    private void checkAndVerifyTheStatus(){

        // A fresh random action for each check keeps a reply from an earlier check from reaching
        // this receiver.
        String intentAction="com.lanlaria.zingclubfreeapp.payu.PayUPayment.CheckAndVerifyReceivers."+UUID.randomUUID();
        IntentFilter intentFilter=new IntentFilter(intentAction);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        checkAndVerifyReceivers=new CheckAndVerifyReceivers();
        registerReceiver(checkAndVerifyReceivers,intentFilter);

        Intent intent = new Intent(this, CheckAndVerifyTransactionService.class);
        // The order checked is txnId from the launching intent, the same id placed in the payment
        // parameters.
        intent.putExtra("orderId", txnId);

        //pass the intent action
        intent.putExtra("intentAction",intentAction);
        intent.putExtra("checkAndVerifyTransactionUrl","https://payments.example/icashcard/paywallet_load_check.php");

        startService(intent);
        displayCheckAndVerifyStatusBusyDialog();
    }

    private void displayCheckAndVerifyStatusBusyDialog(){

        checkAndVerifyReceiversBusyDialog=new ProgressDialog(this);
        checkAndVerifyReceiversBusyDialog.setMessage("Verifying the transaction status");
        checkAndVerifyReceiversBusyDialog.show();
        checkAndVerifyReceiversBusyDialog.setCanceledOnTouchOutside(false);
    }
    private void dismissCheckAndVerifyStatusBusyDialog(){

        if(checkAndVerifyReceiversBusyDialog!=null && checkAndVerifyReceiversBusyDialog.isShowing()){

            checkAndVerifyReceiversBusyDialog.dismiss();
        }
    }

    private class CheckAndVerifyReceivers extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismissing and unregistering come first so that both branches below leave no dialog
            // or receiver behind.
            dismissCheckAndVerifyStatusBusyDialog();
            unRegisterCheckAndVerifyReceiver();

            if(intent.getBooleanExtra("flag",false)){

                addBalanceToWallet();
            }

            else {

                // The service sends its failure text as errorMsg; the activity then closes without
                // crediting the wallet.
                Toast.makeText(PayUPayment.this, intent.getStringExtra("errorMsg"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    private void unRegisterCheckAndVerifyReceiver(){

        try {
            // checkAndVerifyReceivers is null until a check starts, and onDestroy calls this in
            // every case, so any exception from unregistering is swallowed.
            unregisterReceiver(checkAndVerifyReceivers);
        }
        catch(Exception e){

        }
    }
}
